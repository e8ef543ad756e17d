package com.velbelix.ws.builder.core;

/**
 * Options for building sample SOAP messages: whether the Header is always written,
 * whether optional elements and attributes are included, whether comments are written,
 * whether each value gets a comment naming its type, and whether values are example
 * values of their type or a "?" placeholder.
 */
public final class SoapContext {

	private final boolean alwaysBuildHeaders;
	private final boolean buildOptional;
	private final boolean skipComments;
	private final boolean typeComment;
	private final boolean exampleContent;

	/**
	 * Copies the builder's values, so later setter calls on the same builder do not change a
	 * context already built.
	 */
	private SoapContext(Builder b) {
		this.alwaysBuildHeaders = b.alwaysBuildHeaders;
		this.buildOptional = b.buildOptional;
		this.skipComments = b.skipComments;
		this.typeComment = b.typeComment;
		this.exampleContent = b.exampleContent;
	}

	public static Builder builder() {
		return new Builder();
	}

	public boolean isAlwaysBuildHeaders() {
		return alwaysBuildHeaders;
	}

	public boolean isBuildOptional() {
		return buildOptional;
	}

	public boolean isSkipComments() {
		return skipComments;
	}

	public boolean isTypeComment() {
		return typeComment;
	}

	public boolean isExampleContent() {
		return exampleContent;
	}

	public static final class Builder {
		/**
		 * Defaults: the Header is always written and optional elements and attributes are
		 * included, comments are written without type comments, and example content is off.
		 */
		private boolean alwaysBuildHeaders = true;
		private boolean buildOptional = true;
		private boolean skipComments = false;
		private boolean typeComment = false;
		private boolean exampleContent = false;

		private Builder() {
		}

		public Builder alwaysBuildHeaders(boolean value) {
			alwaysBuildHeaders = value;
			return this;
		}

		public Builder buildOptional(boolean value) {
			buildOptional = value;
			return this;
		}

		public Builder skipComments(boolean value) {
			skipComments = value;
			return this;
		}

		public Builder typeComment(boolean value) {
			typeComment = value;
			return this;
		}

		public Builder exampleContent(boolean value) {
			exampleContent = value;
			return this;
		}

		/**
		 * Each call returns a new context, so one builder can make several contexts with different
		 * settings.
		 */
		public SoapContext build() {
			return new SoapContext(this);
		}
	}
}

package com.velbelix.opensphere.ressource;

import com.velbelix.opensphere.AbstractExecutable;

/**
 * A file a program uses (query file, message file, buffer file...), listed by the project so that files can be found,
 * moved and relinked.
 */
public class FileResource {

	/** Kind of resource: a file holding an SQL query. */
	public static final String QUERY_FILE_TYPE = "query";

	private final AbstractExecutable owner;
	private final int id;
	private final String path;
	private final String label;
	private final Object kind;

	/**
	 * @param owner program using the file
	 * @param id    the program's number for this resource
	 * @param path  path of the file
	 * @param label what the file is to the program
	 * @param kind  type or icon of the resource
	 */
	public FileResource(AbstractExecutable owner, int id, String path, String label, Object kind) {
		this.owner = owner;
		this.id = id;
		this.path = path;
		this.label = label;
		this.kind = kind;
	}

	public AbstractExecutable getOwner() {
		return owner;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return id;
	}

	public int getResourceType() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public Object getKind() {
		return kind;
	}

	/**
	 * @return the description of the resource: this resource itself, whose text names the program and the file's role
	 */
	public FileResource getDocument() {
		return this;
	}

	/**
	 * E.g. owner "Load" with label "query" gives "Load (query)"; without an owner only the label,
	 * which may be null; with an empty label only the owner's name.
	 */
	public String getText() {
		String ownerName = owner == null ? null : owner.getName();
		if (ownerName == null)
			return label;
		return label == null || label.isEmpty() ? ownerName : ownerName + " (" + label + ")";
	}

	@Override
	public String toString() {
		// Lists show the resource by its file path.
		return path;
	}
}

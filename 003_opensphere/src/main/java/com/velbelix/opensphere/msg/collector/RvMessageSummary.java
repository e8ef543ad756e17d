package com.velbelix.opensphere.msg.collector;

import com.velbelix.opensphere.msg.MsgFilter;
import com.velbelix.opensphere.msg.rv.RvMsgFactory;
import com.velbelix.swing.control.action.JLFAbstractAction;
import com.tibco.tibrv.TibrvMsg;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A summary of RV messages: the main one takes every message, a filtered one those its filter accepts.
 */
public class RvMessageSummary extends MsgSummary {

	private static final long serialVersionUID = 1L;

	protected MsgFilter filter;

	public RvMessageSummary(String title, RvMsgFactory factory, int maxSize) {
		super(title, factory, maxSize);
	}

	/** A summary of the messages the filter accepts, titled after it; the action edits the filter. */
	public RvMessageSummary(RvMsgFactory factory, int maxSize, MsgFilter filter, JLFAbstractAction action) {
		// The filter must not be null here; its toString becomes the summary title.
		super(filter.toString(), factory, maxSize);
		this.filter = filter;
		if (action != null) {
			Icon icon = (Icon) action.getValue(JLFAbstractAction.SMALL_ICON);
			// An icon that is not an ImageIcon is dropped, and the entry shows no icon.
			addAction(new ActionEntry(icon instanceof ImageIcon ? (ImageIcon) icon : null, (String) action
					.getValue(JLFAbstractAction.SHORT_DESCRIPTION), action, 2));
		}
	}

	@Override
	public void setDetector(JMsgDetector detector) {
		super.setDetector(detector);
	}

	public MsgFilter getFilter() {
		return filter;
	}

	/** Whether the message passes the filter: its expression found in the subject or content, or not if inverted. */
	public boolean accepts(TibrvMsg msg) {
		// An inactive summary takes nothing, not even when it has no filter.
		if (!isActive()) {
			return false;
		}
		// Without a filter (the main summary) every message is taken.
		if (filter == null) {
			return true;
		}
		// A null expression is matched as an empty one.
		String expression = filter.getExpression() == null ? "" : filter.getExpression();
		// Subject and content are joined, so one expression can match either.
		String text = msg.getSendSubject() + " " + msg.toString();
		boolean found;
		if (filter.isRegex()) {
			try {
				// The pattern is compiled again for every message.
				found = Pattern.compile(expression).matcher(text).find();
			} catch (PatternSyntaxException e) {
				// An invalid pattern counts as no match, so an inverted filter with it takes every
				// message.
				found = false;
			}
		} else {
			found = text.contains(expression);
		}
		// Inversion flips the result: found with inverted gives false, not found with inverted
		// gives true.
		return found != filter.isInverted();
	}
}

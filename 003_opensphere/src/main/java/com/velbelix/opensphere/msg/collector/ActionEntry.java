package com.velbelix.opensphere.msg.collector;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

/**
 * Defines a mapping for an ActionListener.
 */
public class ActionEntry implements Comparable
{

	private ImageIcon icon;
	private String text;
	private ActionListener listener;
	private int priority;

	/**
	 * Constructor for an empty mapping but with a priority.
	 */
	public ActionEntry(ImageIcon icon, int priority)
	{
	  this.icon = icon;
	  this.priority = priority;
	}

	/**
	 * Constructor for a mapping just to a text.
	 * 
	 * @param text the displayed text
	 */
	public ActionEntry(ImageIcon icon, String text, int priority)
	{
	  this.icon = icon;
	  this.text = text;
	  this.priority = priority;
	}

	/**
	 * Constructor for a mapping of a text to an ActionListener.
	 * 
	 * @param text the displayed text
	 * @param listener the ActionListener to invoke
	 */
	public ActionEntry(ImageIcon icon, String text, ActionListener listener, int priority)
	{
	  this.icon = icon;
	  this.text = text;
	  this.listener = listener;
	  this.priority = priority;
	}

	/** 
	 * Gets the icon to be displayed.
	 * 
	 * @return returns the defined icon.
	 */
	public ImageIcon getIcon()
	{
	  return icon;
	}

	/** 
	 * Gets the text to be displayed.
	 * 
	 * @return returns the defined text.
	 */
	public String getText()
	{
	  return text;
	}

	/** 
	 * Gets the listener to be invoked.
	 * 
	 * @return returns the defined listener.
	 */
	public ActionListener getListener()
	{
	  return listener;
	}

	/** 
	 * Set the icon that will be displayed on the entry.
	 * 
	 * @param icon the icon
	 */
	public void setIcon(ImageIcon icon)
	{
	  this.icon = icon;
	}

	/** 
	 * Set the text that will be displayed on the entry.
	 * 
	 * @param text the display text
	 */
	public void setText(String text)
	{
	  this.text = text;
	}

	/** 
	 * Set the listener that will be invoked when the entry is selected.
	 * 
	 * @param listener the listening ActionListener
	 */
	public void setListener(ActionListener listener)
	{
	  this.listener = listener;
	}

	/** {@inheritDoc} */
	@Override
	public int compareTo(Object object)
	{
	  return (((ActionEntry)object).priority - priority);
	}
}

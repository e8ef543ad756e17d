package com.velbelix.opensphere.xml.extraction.ui;

import com.velbelix.opensphere.xml.comparison.ui.ComparisonIcons;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Icons that mark whether a node has an extraction rule.
 */
public interface ExtractionIcons
{
	/** The node has an extraction rule. */
	Icon EXTRACTION_ICON = new ComparisonIcons.RuleBoxIcon( true, new Color( 30, 140, 60));

	/** The node has no extraction rule. */
	Icon NO_EXTRACTION_ICON = new ComparisonIcons.RuleBoxIcon( false, new Color( 30, 140, 60));
}

package com.velbelix.opensphere;

/**
 * The project actions of the user interface: the tool bar's and menus' actions on the project tree.
 */
public interface ProjectActions {

	/** Adds a new folder to the selected folder. */
	void addFolder();

	/** Adds a new test suite to the selected folder. */
	void addTestSuite();

	/** Publishes the reports of the project's test suites. */
	void publishTest();

	/** Exports the published reports as a web archive. */
	void exportWar();

	/** Shows the property dialog of a node. */
	void showProperties(Globals node);
}

/*
 * Base executable with no resources or parameters: getResources and getParameters return null,
 * setFileResources ignores its list, and the name and default flag go to the superclass.
 */
package com.velbelix.opensphere;

import java.util.List;

import com.velbelix.opensphere.ressource.FileResource;

public abstract class DummyProgramResourceAdapter extends AbstractExecutable{

	public DummyProgramResourceAdapter(String name, boolean defaultExecutable) {
		super(name, defaultExecutable);
	}

	public List<FileResource> getResources() {
		return null;
	}


	public void setFileResources(List<FileResource> fileResources) {
	}

	public Parameter[] getParameters() {
		return null;
	}

}

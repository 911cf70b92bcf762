/*
 * Holds a mutable list of applications: the no-argument form starts empty, and the other keeps the
 * given list reference.
 */
package com.lormemex.libaddview;

import java.util.ArrayList;
import java.util.List;

public class Applications {
	public List<Application> applications = new ArrayList<Application>();
	
	public Applications() {
	}
	
	public Applications(List<Application> applications) {
		this.applications = applications;
	}
}

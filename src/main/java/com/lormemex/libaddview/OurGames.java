/*
 * Root of the list JSON: the game entries plus their display settings.
 */
package com.lormemex.libaddview;

import java.util.List;

/**
 * The list server's JSON, as Gson reads it.
 */
public class OurGames {
	public List<Application> applications;
	public Settings settings;
}

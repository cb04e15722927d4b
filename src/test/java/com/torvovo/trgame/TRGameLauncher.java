/*
 * ShadowLog.stream is set before start because only lines logged after that reach standard output.
 */
package com.torvovo.trgame;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric, the host here, does what Android and the player do (grant the two permissions, create,
 * start and resume TRGame, run the main looper) and prints the log, the game's side included, to the terminal.
 * Run it with the README's start command; the normal test run leaves it out.
 */
public class TRGameLauncher extends TRGameRun {
	@Test
	public void startTheGame() {
		ShadowLog.stream = System.out;
		start(true);
	}
}

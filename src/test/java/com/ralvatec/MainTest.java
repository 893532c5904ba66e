/*
 * Runs the plug-in's commands end to end through Host, which reads plugin.yml and the main class
 * from the test class loader and executes lines such as "alice /pay bob 4". Each test first
 * removes the plugins and world folders, so the plug-in enables as if for the first time and no
 * player has played before. run gathers what a batch of lines prints and shortens the two message
 * prefixes, so assertLines can compare a whole transcript.
 */
package com.ralvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Before;
import org.junit.Test;

import standin.Host;

/** Runs the plug-in on the stand-in server, as the start command does. */
public class MainTest {
	/**
	 * This is the balances file the tests read back. Like every path Host and the plug-in use, it
	 * is relative to the working directory.
	 */
	private static final Path DATA = Paths.get("plugins/iMoneyPlus/data.yml");
	/**
	 * Collects all Host output. restart wraps this same buffer, and run clears it before each
	 * batch.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Host host;

	@Before
	public void start() throws Exception {
		// With both folders gone, config.yml and data.yml are written fresh, and every join counts
		// as a first join.
		delete(new File("plugins"));
		delete(new File("world"));
		restart();
	}

	/**
	 * A new Host enables a new plug-in instance that rereads its files, and the old Host's op
	 * grants and joined players are lost. Call host.stop() first when the old instance must write
	 * its data.
	 */
	private void restart() throws Exception {
		host = new Host(getClass().getClassLoader(), new PrintStream(out, true, "UTF-8"));
	}

	/**
	 * Children are deleted before the folder itself. listFiles gives null for plain files and
	 * missing paths, which ends the recursion, and a failed delete is ignored.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** What the server prints for the lines, the message prefixes written "+ " and "- ". */
	private String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			host.run(line);
		}
		// For example, "[bob] §6iMoneyPlus > §aYour balance is: 7" becomes "[bob] + Your balance
		// is: 7". Lines without either prefix, such as join notices, pass through unchanged.
		return out.toString("UTF-8").replace("§6iMoneyPlus > §a", "+ ").replace("§6iMoneyPlus > §c", "- ");
	}

	private void assertLines(String printed, String... lines) {
		assertEquals(String.join("\n", lines) + "\n", printed);
	}

	@Test
	public void enableWritesMessageDefaultsAndARestartKeepsEditsAndBalances() throws Exception {
		Path config = Paths.get("plugins/iMoneyPlus/config.yml");
		String written = new String(Files.readAllBytes(config), "UTF-8");
		// The keys are checked as plain text in the written file, not as parsed YAML.
		for (String key : new String[] { "default: iMoneyPlus", "error: iMoneyPlus", "no-permission:", "must-be-in-game:", "incorrect-usage:" }) {
			assertTrue(key, written.contains(key));
		}
		assertTrue(Files.exists(DATA));
		run("op alice", "join alice", "alice /setmoney alice 50");
		host.stop();
		// The message is edited between stop and restart, and the console's /balance must then
		// print the edited text.
		Files.write(config, written.replace("You must be in game!", "Join first!").getBytes("UTF-8"));
		restart();
		// After the restart alice must join again and is no longer an operator, yet her own
		// balance is still the 50 set before the stop.
		assertLines(run("/balance", "join alice", "alice /balance"), "[console] - Join first!", "alice joined the game", "[alice] + Your balance is: 50");
	}

	@Test
	public void balance() throws Exception {
		run("op alice", "join alice", "join bob", "alice /setmoney bob 7");
		// BOB is found regardless of case. bob is not an operator, so he is shown the shorter
		// usage and is refused another player's balance.
		assertLines(run("bob /balance", "alice /balance BOB", "alice /balance carol", "alice /balance bob x", "bob /balance alice x", "bob /balance alice", "/balance"),
				"[bob] + Your balance is: 7",
				"[alice] + bob's balance is: 7",
				"[alice] - Player carol not found!",
				"[alice] - Correct usage: /balance [player]",
				"[bob] - Correct usage: /balance",
				"[bob] + You don't have permission for this command.",
				"[console] - You must be in game!");
	}

	@Test
	public void setAddAndDelMoney() throws Exception {
		run("op alice", "join alice", "join bob");
		// Trace: 10 plus 5 gives 15, so removing 20 is refused; removing 15 then leaves 0, which
		// bob's /balance confirms. A non-numeric amount and a negative amount each get the usage
		// message.
		assertLines(run("alice /setmoney bob 10", "alice /addmoney bob 5", "alice /delmoney bob 20", "alice /delmoney bob 15", "alice /addmoney bob x", "alice /delmoney bob -5", "/setmoney bob 1", "bob /balance"),
				"[alice] + You set bob's balance to 10",
				"[bob] + Your balance has been set to 10",
				"[alice] + You added 5 to bob's balance.",
				"[bob] + 5 has been added to your balance.",
				"[alice] - bob's balance is smaller than 20",
				"[alice] + You removed 15 from bob's balance.",
				"[bob] + 15 has been removed from your balance.",
				"[alice] - Correct usage: /addmoney <player> <amount>",
				"[alice] - Correct usage: /delmoney <player> <amount>",
				"[console] - You must be in game!",
				"[bob] + Your balance is: 0");
	}

	@Test
	public void switchMoneyAndPay() throws Exception {
		run("op alice", "join alice", "join bob", "alice /setmoney alice 10");
		// alice starts at 10 and moves 4 to bob, leaving her 6. bob's payment of 5 fails because
		// he holds only 4, and his payment of 4 brings alice back to 10.
		assertLines(run("alice /switchmoney alice bob 4", "alice /switchmoney carol bob 1", "alice /switchmoney alice", "bob /pay alice", "bob /pay alice 5", "bob /pay alice -5", "bob /pay bob 1", "bob /pay carol 1", "bob /pay alice 4", "alice /balance"),
				"[alice] + You switched $4 from player alice to bob",
				"[alice] + You gave $4 away",
				"[bob] + You got $4",
				"[alice] - Player carol not found!",
				"[alice] - Correct usage: /switchmoney <player> <otherplayer> <amount>",
				"[bob] - Correct usage: /pay <player> <amount>",
				"[bob] - You don't have enough money!",
				"[bob] - Correct usage: /pay <player> <amount>",
				"[bob] - You can't pay money to yourself!",
				"[bob] - Player carol not found!",
				"[bob] + You gave $4 to alice",
				"[alice] + You got $4 from bob",
				"[alice] + Your balance is: 10");
	}

	@Test
	public void imoney() throws Exception {
		run("join carol", "op alice", "join alice");
		// The save subcommand prints nothing, so the transcript holds only the help lines and one
		// usage error.
		assertLines(run("alice /imoney", "alice /imoney save", "alice /imoney other"),
				"[alice] §e§liMoneyPlus §eversion §e§l0.1",
				"[alice] §9Commands:",
				"[alice] §7/imoney, /balance, setmoney, addmoney, delmoney.",
				"[alice] - Correct usage: /imoney <command> [...]");
		// carol joined before the save as a non-operator, and data.yml must hold 0 for her under
		// this exact path.
		assertEquals("0", YamlConfiguration.loadConfiguration(DATA.toFile()).getString("carol..balance"));
	}
}

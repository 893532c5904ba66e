/*
 * Runs a Bukkit plugin that keeps whole-number balances per player in a YAML data file and handles
 * the balance, setmoney, delmoney, addmoney, imoney, switchmoney and pay commands. onEnable calls
 * setup first, which fills missing message strings in config.yml and creates and loads data.yml
 * into the data field. Only after that does it register the join listener. Every command goes
 * through onCommand, which builds colored prefixes from the config, turns away non-player senders,
 * checks one permission per command, and reads or writes balances through getData. Each command
 * that changes a balance calls saveData right after, so the file on disk follows the in-memory
 * data.
 */
package com.ralvatec;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{
	FileConfiguration config;
	File cfile;
	/**
	 * Holds the loaded data.yml in memory and is null until setup runs, so getData and every
	 * command depend on onEnable having finished.
	 */
	FileConfiguration data;
	File dfile;
	
	public void onEnable(){
		setup();
		getServer().getPluginManager().registerEvents(this, this);
	}
	/**
	 * Writes only the main config on shutdown; balances are written by saveData calls, not here.
	 */
	public void onDisable(){
		saveConfig();
		saveDefaultConfig();
	}
	@EventHandler
	private void onJoin(PlayerJoinEvent e){
		Player p = e.getPlayer();
		if(!p.hasPlayedBefore()){
			getData().addDefault(p.getName(), ".balance");
			// The path is the name, a dot, then ".balance", so a player named Alex gets
			// "Alex..balance"; every read and write in onCommand builds the same string, so they
			// must stay in step.
			getData().set(p.getName() + "." + ".balance", 0);
			
		}
	}
	/**
	 * Each of the five message keys is checked on its own, and only a missing one is filled and
	 * saved, so values already edited in config.yml are kept.
	 */
	private void setup(){
		if(getConfig().getString("messages.prefixes.default") == null){
			getConfig().set("messages.prefixes.default", "iMoneyPlus");
			saveConfig();
			saveDefaultConfig();
		}
		if(getConfig().getString("messages.prefixes.error") == null){
			getConfig().set("messages.prefixes.error", "iMoneyPlus");
			saveConfig();
			saveDefaultConfig();
		}
		if(getConfig().getString("messages.no-permission") == null){
			getConfig().set("messages.no-permission", "You don't have permission for this command.");
			saveConfig();
			saveDefaultConfig();
		}
		if(getConfig().getString("messages.must-be-in-game") == null){
			getConfig().set("messages.must-be-in-game", "You must be in game!");
			saveConfig();
			saveDefaultConfig();
		}
		if(getConfig().getString("messages.incorrect-usage") == null){
			getConfig().set("messages.incorrect-usage", "Correct usage: ");
			saveConfig();
			saveDefaultConfig();
		}
		cfile = new File(getDataFolder(), "config.yml");
		config = getConfig();
		config.options().copyDefaults(true);
		if(!getDataFolder().exists()){
			getDataFolder().mkdir();
		}
		// The path is relative to the server's working directory, not built from getDataFolder. A
		// missing file is created empty; if creation fails the error is printed and loading still
		// runs.
		dfile = new File("plugins/iMoneyPlus/data.yml");
	    if (!dfile.exists()) {
	      try {
	        dfile.createNewFile();
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	    }
	    data = YamlConfiguration.loadConfiguration(dfile);
		}
	/**
	 * Writes the whole data configuration to dfile; an IOException is printed and swallowed, so
	 * callers carry on as if the save worked.
	 */
	public void saveData() {
	    try {
	      data.save(dfile);
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	  }
	  public FileConfiguration getData() {
		    return data;
		  }

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// The trailing section-sign codes color the text that follows: green after the normal
		// prefix, red after the error prefix.
		String prefix = ChatColor.GOLD + getConfig().getString("messages.prefixes.default") + " > §a";
		String error = ChatColor.GOLD + getConfig().getString("messages.prefixes.error") + " > §c";
		String perm = prefix + getConfig().getString("messages.no-permission");
		String usage = error + getConfig().getString("messages.incorrect-usage");
		String console = error + getConfig().getString("messages.must-be-in-game");
		Player p = sender instanceof Player ? (Player) sender : null;
		// Any non-player sender, including the console, gets the must-be-in-game message for every
		// command, before the command name is even checked.
		if(p == null){
			sender.sendMessage(console);
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("balance")){
			if(!(p.hasPermission("moneyplus.balance"))){
				p.sendMessage(perm);
				return true;
			}
			if(args.length == 0){
				// getInt returns 0 when the path is absent, so a player without an entry reads as
				// balance 0.
				int balance = getData().getInt(p.getName() + "." + ".balance");
				p.sendMessage(prefix + "Your balance is: " + balance);
				return true;
				
			}
			if(args.length == 1){
				if(!(p.hasPermission("moneyplus.balance.others"))){
					p.sendMessage(perm);
					return true;
						}
				// getPlayer searches online players, so an offline name reports not found even if
				// it has a stored balance.
				Player t = Bukkit.getServer().getPlayer(args[0]);
				if(t != null){
					int balance = getData().getInt(t.getName() + "." + ".balance");
					p.sendMessage(prefix + t.getName() + "'s balance is: " + balance);
					return true;
				}else{
				p.sendMessage(error + "Player " + args[0] + " not found!");
					return true;
				}
			}
			// The usage hint shown depends on whether the sender may look up other players.
			if(args.length > 1){
				if(p.hasPermission("moneyplus.balance.others")){
					p.sendMessage(usage + "/balance [player]");
					return true;
				}else{
					p.sendMessage(usage + "/balance");
					return true;
				}
			}
							
		}
		if(cmd.getName().equalsIgnoreCase("setmoney")){
			if(!(p.hasPermission("moneyplus.setmoney"))){
				p.sendMessage(perm);
				return true;
			}
					// The amount must be all digits, so negatives and decimals fall to the usage
					// branch; a digit string beyond the int range makes parseInt throw.
					if(args.length >= 2 && args[1].matches("\\d+")){
						
						Player t = Bukkit.getServer().getPlayer(args[0]);
						int amount = Integer.parseInt(args[1]);
						if(t != null){
							
							getData().set(t.getName() + "."+ ".balance", amount);
							p.sendMessage(prefix + "You set " + t.getName() + "'s balance to "  + amount);
							t.sendMessage(prefix + "Your balance has been set to " + amount);
							saveData();
							return true;
						}
						// No return follows here: control drops to the argument check below, then
						// through the remaining command-name checks, which do not match, and
						// reaches the final return true. Three or more arguments add a second
						// usage line.
						p.sendMessage(error + "Player " + args[0] + " not found!");
						}else{
							p.sendMessage(usage + "/setmoney <player> <amount>");
						}	
						if(args.length >= 3){
							p.sendMessage(usage + "/setmoney <player> <amount>");
							return true;
						}
					}
			
					if(cmd.getName().equalsIgnoreCase("delmoney")){
						if(!(p.hasPermission("moneyplus.delmoney"))){
							p.sendMessage(perm);
							return true;
						}
								if(args.length >= 2 && args[1].matches("\\d+")){
									
									Player t = Bukkit.getServer().getPlayer(args[0]);
									int amount = Integer.parseInt(args[1]);
									if(t != null){
										
										int balance = getData().getInt(t.getName() + "." + ".balance");
										// Example: a balance of 30 with amount 50 is refused,
										// while amount 10 stores 20, so this command never takes a
										// balance below zero.
										if(getData().getInt(t.getName() + "." + ".balance") < amount){
											p.sendMessage(error + t.getName() + "'s balance is smaller than " + amount);
											return true;
										}
										getData().set(t.getName() + "."+ ".balance", balance - amount);
										p.sendMessage(prefix + "You removed " + amount + " from " + t.getName() + "'s balance.");
										t.sendMessage(prefix + amount + " has been removed from your balance.");
										saveData();
										return true;
										
									}
									p.sendMessage(error + "Player " + args[0] + " not found!");
									}else{
										p.sendMessage(usage + "/delmoney <player> <amount>");
									}	
									if(args.length >= 3){
										p.sendMessage(usage + "/delmoney <player> <amount>");
										return true;
									}
								}
						if(cmd.getName().equalsIgnoreCase("addmoney")){
							if(!(p.hasPermission("moneyplus.addmoney"))){
								p.sendMessage(perm);
								return true;
							}
									if(args.length >= 2 && args[1].matches("\\d+")){
										
										Player t = Bukkit.getServer().getPlayer(args[0]);
										int amount = Integer.parseInt(args[1]);
										// The base is the stored value or 0, so "addmoney Alex 25"
										// for a name with no entry stores 25.
										if(t != null){
											
											int balance = getData().getInt(t.getName() + "." + ".balance");
											getData().set(t.getName() + "."+ ".balance", balance + amount);
											p.sendMessage(prefix + "You added " + amount + " to " + t.getName() + "'s balance.");
											t.sendMessage(prefix + amount + " has been added to your balance.");
											saveData();
											return true;
											
										}
										p.sendMessage(error + "Player " + args[0] + " not found!");
										}else{
											p.sendMessage(usage + "/addmoney <player> <amount>");
										}	
										if(args.length >= 3){
											p.sendMessage(usage + "/addmoney <player> <amount>");
											return true;
										}
									}
								if(cmd.getName().equalsIgnoreCase("imoney")){
									if(!(p.hasPermission("moneyplus.imoney"))){
										p.sendMessage(perm);
										return true;
									}
									if(args.length == 0){
										p.sendMessage("§e§liMoneyPlus §eversion §e§l0.1");
										p.sendMessage("§9Commands:");
										p.sendMessage("§7/imoney, /balance, setmoney, addmoney, delmoney.");
										return true;
									}
									if(args.length == 1){
										// save writes both data.yml and config.yml on demand and
										// sends the player no confirmation.
										if(args[0].equalsIgnoreCase("save")){
											saveData();
											saveConfig();
											saveDefaultConfig();
											return true;
										}else{
											p.sendMessage(usage + "/imoney <command> [...]");
										}
									}
								}
								if(cmd.getName().equalsIgnoreCase("switchmoney")){
									if(!(p.hasPermission("moneyplus.switchmoney"))){
										p.sendMessage(perm);
										return true;
									}
											// Takes from the first player and gives to the second
											// without comparing the amount to the first balance.
											// For example, 10 minus 40 stores -30 for the first
											// player.
											if(args.length >= 3 && args[2].matches("\\d+")){
												
												Player t = Bukkit.getServer().getPlayer(args[0]);
												Player o = Bukkit.getServer().getPlayer(args[1]);
												int amount = Integer.parseInt(args[2]);
												if(t != null && o != null){
													if(amount == Integer.valueOf(amount)){
													int balance = getData().getInt(t.getName() + "." + ".balance");
													int otherBalance = getData().getInt(o.getName() + "." + ".balance");
													getData().set(t.getName() + "."+ ".balance", balance - amount);
													getData().set(o.getName() + "."+ ".balance", otherBalance + amount);
													p.sendMessage(prefix + "You switched $" + amount + " from player " + t.getName() + " to " + o.getName());
													t.sendMessage(prefix + "You gave $" + amount + " away");
													o.sendMessage(prefix + "You got $" + amount);
													saveData();
													return true;
																		
													}else{
														p.sendMessage(usage + "/switchmoney <player> <otherplayer> <amount>");
														return true;
													}
												}else if(t == null && o !=null){
													p.sendMessage(error + "Player " + args[0] + " not found!");
													return true;
												}else if(t != null && o == null){
													p.sendMessage(error + "Player " + args[1] + " not found!");
													return true;
												}else{
													p.sendMessage(usage + "/switchmoney <player> <otherplayer> <amount>");
													return true;
												}
												
												}else{
													p.sendMessage(usage + "/switchmoney <player> <otherplayer> <amount>");
												}												
								}
								if(cmd.getName().equalsIgnoreCase("pay")){
									if(!(p.hasPermission("moneyplus.pay"))){
										p.sendMessage(perm);
										return true;
									}
									if(args.length >= 2 && args[1].matches("\\d+")){
										Player t = Bukkit.getServer().getPlayer(args[0]);
										int amount = Integer.parseInt(args[1]);
										if(t == null){
											p.sendMessage(error + "Player " + args[0] + " not found!");
											return true;
										}
										// Both balances are read before any check. Example: own 50
										// and amount 80 is refused; amount 20 leaves the payer at
										// 30 and adds 20 to the target.
										int ownBalance = getData().getInt(p.getName() + "." + ".balance");
										int balance = getData().getInt(t.getName() + "." + ".balance");
										if(ownBalance < amount){
											p.sendMessage(error + "You don't have enough money!");
											return true;
										}
										// Runs only after the funds check passes, so a player who
										// tries to pay themselves more than they own sees the
										// not-enough-money message instead.
										if(t == sender){
											p.sendMessage(error + "You can't pay money to yourself!");
											return true;
										}
										getData().set(p.getName() + "."+ ".balance", ownBalance - amount);
										getData().set(t.getName() + "."+ ".balance", balance + amount);
										p.sendMessage(prefix + "You gave $" + amount + " to " + t.getName());
										t.sendMessage(prefix + "You got $" + amount + " from " + p.getName());
										saveData();
										return true;
									}else{
										p.sendMessage(usage + "/pay <player> <amount>");
										return true;
									}
									
								}
					// Reached by every path that did not return earlier, so Bukkit never falls
					// back to the usage text from plugin.yml.
					return true;
	}
}

/*
 * Runs each /book subcommand by sending it to the plugin's book, hint or shelf handler, or to the
 * message handler for help. onBCCommand casts the sender to Player and the command to
 * BookLibraryCommand, then switches on the constant. Most cases check a permission and check that
 * numeric arguments are all digits before parsing them. The work then runs either on a Bukkit
 * async task or directly on the calling thread. flagsToString joins the trailing arguments with
 * commas for COMMIT and SETFLAGS.
 */
package eu.lorritix.booklibrary.command;

import de.bibercraft.bccore.BCCore;
import de.bibercraft.bccore.command.BCCommand;
import de.bibercraft.bccore.command.BCCommandExecutor;

import eu.lorritix.booklibrary.BookLibraryMessage;
import eu.lorritix.booklibrary.BookLibraryPermission;
import eu.lorritix.booklibrary.BookLibraryPlugin;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BookLibraryCommandExecutor extends BCCommandExecutor{

	/**
	 * Hands the command enum arrays straight to the BCCommandExecutor constructor.
	 */
	public BookLibraryCommandExecutor(BCCore plugin, BCCommand[]... enums) {
		super(plugin, enums);
	}

	@Override
	public boolean onBCCommand(CommandSender cs, BCCommand cmd, final String[] args) {
		final BookLibraryPlugin bookLibraryPlugin = (BookLibraryPlugin) plugin;
		// The sender is cast without a check, and HELP is the only case that uses cs rather than
		// player.
		final Player player = (Player) cs;
		
		BookLibraryCommand ci =  (BookLibraryCommand) cmd;
		
		switch (ci) {
		case HELP:
			// The page stays a string and reaches sendHelp unparsed, defaulting to "1".
			String strPage="1";
			if (args.length>0){
				strPage=args[0];
			}
			plugin.getMessageHandler().sendHelp(cs, strPage);
			break;
		case COPY:
			// Without COPYEXT, or when the argument is not all digits, the argument is ignored and
			// one copy is made.
			int amount=1;
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.COPYEXT, player.getUniqueId()) && args.length>0
					&& args[0].matches("[0-9]+")){
				// More digits than an int holds count as too big as well.
				try {
					amount=Integer.valueOf(args[0]);
				} catch (NumberFormatException e) {
					amount=Integer.MAX_VALUE;
				}
				// Caps the amount at 64. For example, "64" copies 64, while "100" or an
				// overflowing number sends TO_BIG_NUMBER and copies nothing. "0" passes through as
				// amount 0.
				if (amount>64){
					plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.TO_BIG_NUMBER, player, new String[]{});
					return true;
				}
			}
			bookLibraryPlugin.getBookHandler().copyBook(player, player.getItemInHand(), amount);
			break;
		case INFO:
			// The digits-only match covers the whole string, so args[0] holds only 0-9 characters
			// when it is parsed inside the task.
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.INFO, player.getUniqueId()) && args.length>0 &&
					args[0].matches("[0-9]+") ){
				// The lookup runs off the calling thread, so the command returns before the info
				// is shown. Because args is final, the anonymous Runnable can read it.
				Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
					
					@Override
					public void run() {
						
						bookLibraryPlugin.getBookHandler().showBookInfo(player, Integer.valueOf(args[0]));
						
					}
				});
			}else{
				plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.INVALID_ID, player, new String[]{});
			}
			break;
			
			
		case COMMIT:
			Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
				
				@Override
				public void run() {
					// Without permission or arguments, the flags string stays "none". Otherwise,
					// arguments such as {"a","b"} become "a,b".
					String flagsToString = "none";
					// Unlike the other cases, the permission is checked inside the async task
					// rather than before scheduling it.
					if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.COMMIT, player.getUniqueId()) && args.length>0){
						flagsToString = flagsToString(args, 0);
					}
					bookLibraryPlugin.getBookHandler().commitBook(player, flagsToString);
				}
			});
			break;
		case UNCOMMIT:
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.UNCOMMIT, player.getUniqueId()) && args.length>0 &&
					args[0].matches("[0-9]+")){
				Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
					
					@Override
					public void run() {
						bookLibraryPlugin.getBookHandler().uncommitBook(player, Integer.valueOf(args[0]));
					}
				});
			}else{
				plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.INVALID_ID, player, new String[]{});
			}
			break;
	
		case UNSIGN:
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.UNSIGN, player.getUniqueId())){
				bookLibraryPlugin.getBookHandler().unsignBook(player);
			}
			break;
			
		case SETPRICE:
			// Both id and price must be all digits. If either is not, nothing is scheduled and no
			// error message is sent, unlike INFO, UNCOMMIT and BUY.
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.SETPRICE, player.getUniqueId()) && args.length>1 &&
					args[0].matches("[0-9]+") && args[1].matches("[0-9]+")){
				Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
					
					@Override
					public void run() {
						//TODO:Integer to big exception
						bookLibraryPlugin.getBookHandler().setBookPrice(player,Integer.valueOf(args[0]), Integer.valueOf(args[1]).intValue());
					}
				});
			}
			break;
		case SETFLAGS:
			
			// Flags are taken from index 1 on. For example, "/book setflags 7 x y" gives id 7 and
			// flags "x,y". setBookFlags is called on the calling thread, not inside the scheduled
			// task.
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.SETFLAGS, player.getUniqueId()) && args.length>0 &&
					args[0].matches("[0-9]+")){
				Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
					
					@Override
					public void run() {
						
						
					}
				});
				bookLibraryPlugin.getBookHandler().setBookFlags(player,Integer.valueOf(args[0]), flagsToString(args, 1)	);
			}
			break;
		case BUY:
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.BUY, player.getUniqueId()) && args.length>0 &&
					args[0].matches("[0-9]+")){
				Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
					
					@Override
					public void run() {
						bookLibraryPlugin.getBookHandler().buyBook(player, Integer.valueOf(args[0]));					
					}
				});
			}else{
				plugin.getMessageHandler().sendErrorMsg(BookLibraryMessage.INVALID_ID, player, new String[]{});
			}
			break;
		case RATE:
			// Only the digits form of the rating is checked here, and the parsed value goes to
			// rateBook as it is.
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.RATE, player.getUniqueId()) && args.length>1 &&
					args[0].matches("[0-9]+")
					&& args[1].matches("[0-9]+")){
				Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
					
					@Override
					public void run() {
						bookLibraryPlugin.getBookHandler().rateBook(player, Integer.valueOf(args[0]), Integer.valueOf(args[1]));
					}
				});
			}
			break;
		case SEARCH:
			// The search term is the single word args[0]. The page is 1 unless a digits-only
			// second argument is given.
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.SEARCH, player.getUniqueId()) && args.length>0 ){
				Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
					
					@Override
					public void run() {
						int page = 1;
						if (args.length>1 && args[1].matches("[0-9]+")){
							page = Integer.valueOf(args[1]);
						}
						bookLibraryPlugin.getBookHandler().searchBook(player, args[0], page);
					}
				});
			}
			break;
		case TOP:
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.TOP, player.getUniqueId())){
				Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
					
					@Override
					public void run() {
						bookLibraryPlugin.getBookHandler().showTopBooks(player);
					}
				});
			}
			break;
		case BESTSELLER:
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.BESTSELLER, player.getUniqueId())){
				Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
					
					@Override
					public void run() {
						bookLibraryPlugin.getBookHandler().showBestseller(player);						
					}
				});
			}
			break;
		case NEWEST:
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.NEWEST, player.getUniqueId())){
				Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
					
					@Override
					public void run() {
						bookLibraryPlugin.getBookHandler().showNewestBooks(player);
					}
				});
			}
			break;
		case MYBOOKS:
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.MYBOOKS, player.getUniqueId())){
				Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
					
					@Override
					public void run() {
						int page=1;
						if (args.length>0 && args[0].matches("[0-9]+")){
							page=Integer.valueOf(args[0]);
							// Since page is all digits, it can only be below 1 when it is 0, and
							// "0" is shown as page 1.
							if (page<1){
								page=1;
							}
						}
						bookLibraryPlugin.getBookHandler().showPlayerBooks(player, page);
					}
				});
				
			}
			break;
		case ADDHINT:
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.ADDHINT, player.getUniqueId())
					&& args.length>1 && args[0].matches("[0-9]+")
							&& args[1].matches("[0-9]+")){
				Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
					
					@Override
					public void run() {
					
						// The second argument, named shouldautodelete in the syntax, is passed to
						// addHint as an integer.
						bookLibraryPlugin.getHintHandler().addHint(player,
								Integer.valueOf(args[0]),
								Integer.valueOf(args[1]));
					}
				});
			}
			break;
		case REMHINT:
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.REMHINT, player.getUniqueId())){
				Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
					
					@Override
					public void run() {
						bookLibraryPlugin.getHintHandler().removeHint(player);					
					}
				});
			}
			break;
		case ADDSHELF:
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.ADDSHELF, player.getUniqueId())){
				bookLibraryPlugin.getBookShelfHandler().addShelf(player);
			}
			break;
		case REMSHELF:
			if (plugin.getPermissionHandler().checkPermission(BookLibraryPermission.REMSHELF, player.getUniqueId())){
				bookLibraryPlugin.getBookShelfHandler().removeShelf(player);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private String flagsToString(String[] args, int i) {
		StringBuilder bufFlag= new StringBuilder();
		// Appends each argument from index i with a trailing comma, then removes the final comma.
		// For example, {"7","a","b"} with i=1 gives "a,b," and then "a,b".
		for(int j=i;j<args.length;j++){
			bufFlag.append(args[j]).append(",");
		}
		bufFlag=bufFlag.deleteCharAt(bufFlag.length()-1);

		return bufFlag.toString();
	}
	

}

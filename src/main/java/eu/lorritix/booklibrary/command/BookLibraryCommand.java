/*
 * Describes every /book subcommand as an enum constant that implements the BCCommand interface.
 * Each constant holds its syntax text, its one required permission, its help message, its
 * argument-count bounds and a player flag, and hands them out through the interface getters.
 * BookLibraryCommandExecutor switches on these constants to run the matching action.
 */
package eu.lorritix.booklibrary.command;

import de.bibercraft.bccore.command.BCCommand;
import de.bibercraft.bccore.message.BCMessage;
import de.bibercraft.bccore.permission.BCPermission;

import eu.lorritix.booklibrary.BookLibraryMessage;
import eu.lorritix.booklibrary.BookLibraryPermission;

public enum BookLibraryCommand implements BCCommand{

	/* Syntax des Commands, Berechtigung die zum Ausf√ºhren benoetigt wird, Fehler Meldung wenn falsche Parameteranzahl, min parameter anzahl, max parameteranzahl*/
	HELP("/book help [page]",BookLibraryPermission.HELP,BookLibraryMessage.CMD_BOOK,0,1,true), 
	COPY("/book copy [amount]",BookLibraryPermission.COPY,BookLibraryMessage.CMD_COPY,0,1,true),
	INFO("/book info <id>",BookLibraryPermission.INFO,BookLibraryMessage.CMD_INFO,1,1,true),
	COMMIT("/book commit [flags]",BookLibraryPermission.COMMIT,BookLibraryMessage.CMD_COMMIT,0,1,true),
	UNCOMMIT("/book uncommit <id>",BookLibraryPermission.UNCOMMIT,BookLibraryMessage.CMD_UNCOMMIT,1,1,true),
	UNSIGN("/book unsign",BookLibraryPermission.UNSIGN,BookLibraryMessage.CMD_UNSIGN,0,1,true),
	SETPRICE("/book setprice <id> <price>",BookLibraryPermission.SETPRICE,BookLibraryMessage.CMD_SETPRICE,2,2,true),
	SETFLAGS("/book setflags <id> <flags>",BookLibraryPermission.SETFLAGS,BookLibraryMessage.CMD_SETFLAGS,2,2,true),
	BUY("/book buy <BuchID>",BookLibraryPermission.BUY,BookLibraryMessage.CMD_BUY,1,1,true),
	RATE("/book rate <BuchID> <1-5>",BookLibraryPermission.RATE,BookLibraryMessage.CMD_RATE,2,2,true),
	SEARCH("/book search <term> [page]",BookLibraryPermission.SEARCH,BookLibraryMessage.CMD_SEARCH,1,2,true), 
	TOP("/book top",BookLibraryPermission.TOP,BookLibraryMessage.CMD_TOP,0,0,true), 
	BESTSELLER("/book bestseller",BookLibraryPermission.BESTSELLER,BookLibraryMessage.CMD_BESTSELLER,0,0,true), 
	NEWEST("/book newest",BookLibraryPermission.NEWEST,BookLibraryMessage.CMD_NEWEST,0,0,true),
	MYBOOKS("/book mybooks [page]",BookLibraryPermission.MYBOOKS,BookLibraryMessage.CMD_MYBOOKS,0,1,true),
	ADDHINT("/book addhint <id> <shouldautodelete>",BookLibraryPermission.ADDHINT,BookLibraryMessage.CMD_ADDHINT,2,2,true),
	REMHINT("/book remhint",BookLibraryPermission.REMHINT,BookLibraryMessage.CMD_REMHINT,0,0,true),
	ADDSHELF("/book addshelf",BookLibraryPermission.ADDSHELF,BookLibraryMessage.CMD_ADDSHELF,0,0,true),
	REMSHELF("/book remshelf",BookLibraryPermission.REMSHELF,BookLibraryMessage.CMD_REMSHELF,0,0,true)
	;
	
	
	/**
	 * Syntax string shown as help, e.g. "/book search <term> [page]".
	 */
	private final String cmd;
	/**
	 * Inclusive bounds on the number of arguments after the subcommand word. For example, SEARCH
	 * has 1..2, so "/book search dragon 2" has two arguments and fits.
	 */
	private final int minArgs,maxArgs;
	private final BookLibraryPermission perm;
	private final BookLibraryMessage helpMessage;
	/**
	 * Every constant here passes true.
	 */
	private final boolean player;
	
	/**
	 * Arguments follow the constant declarations in order: syntax, permission, help message, min
	 * args, max args, player flag.
	 */
	private BookLibraryCommand(String cmd, BookLibraryPermission perm,BookLibraryMessage helpMessage,int minArgs,int maxArgs, boolean player) {
		this.cmd=cmd;
		this.minArgs=minArgs;
		this.maxArgs=maxArgs;
		this.perm=perm;
		this.helpMessage=helpMessage;
		this.player=player;
	}


	@Override
	public String[] getHeadCommands() {
		return new String[]{ "book" };
	}
	
	
	@Override
	public String getCommandHelp() {
		return cmd;
	}
	

	@Override
	public int getMinArgs() {
		return minArgs;
	}
	
	@Override
	public int getMaxArgs() {
		return maxArgs;
	}

	@Override
	public BCPermission[] getRequiredPermissions() {
		return new BCPermission[]{this.perm};
	}
	
	@Override
	public BCMessage getHelpMessage() {
		return this.helpMessage;
	}


	@Override
	public String getName() {
		return name().toLowerCase();
	}


	@Override
	public boolean isMustBePlayer() {
		return player;
	}
	

}

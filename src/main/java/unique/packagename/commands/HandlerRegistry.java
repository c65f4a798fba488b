/*
 * Static registry built once at class load. Handlers are keyed by integer id, with the contact
 * handler under -1, and are also copied into a list that getHandlers returns.
 */
package unique.packagename.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HandlerRegistry
{
	private static final List<CommandHandler> handlers;
	private static final Map<Integer, CommandHandler> handlersById = new HashMap<>();

	static
	{
		handlersById.put(-1, new ContactCommandHandler());

		handlers = new ArrayList<>();

		for(CommandHandler h : handlersById.values())
			handlers.add(h);
	}

	/**
	 * Returns null for any id other than -1.
	 */
	public static CommandHandler getHandler( Integer commandId )
	{
		return handlersById.get(commandId);
	}

	public static List<CommandHandler> getHandlers()
	{
		return handlers;
	}
}

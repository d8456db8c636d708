/*
 * Holds the summary of one conversation: the other party's identifier, the display name, and the
 * total and unread message counts. All are set only in the constructor and read through the
 * getters.
 */
package com.dornevik.dornevik.util;

public class JMFClientInstantMessageConversation
{
	private String conversationTo;
	private int countTotal, countUnread;
	private String displayName;
	
	public JMFClientInstantMessageConversation(String conversationTo, String displayName, int totalMessages, int totalMessagesUnread)
	{
		this.conversationTo = conversationTo;
		countTotal = totalMessages;
		countUnread = totalMessagesUnread;
		this.displayName = displayName;
	}
	
	public String GetConversationTo()
	{
		return conversationTo;
	}
	
	public int GetTotalMessages()
	{
		return countTotal;
	}
	
	public int GetTotalMessagesUnread()
	{
		return countUnread;
	}
	
	public String GetDisplayName()
	{
		return displayName;
	}
}

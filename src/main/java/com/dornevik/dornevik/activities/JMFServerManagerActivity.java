/*
 * Lists the registered servers in a hand-drawn scrolling list under a top bar, and sends taps
 * either to the add-server screen or to a delete prompt. refreshControls stores the server array,
 * width and height in fields that the inner list view reads in its constructor, so those fields
 * must be set before the layout is built. A tapped row is stored in the static selectedServer, and
 * the next screen can take it once through GetSelectedServer. Deleting and leaving the screen both
 * go through native methods.
 */
package com.dornevik.dornevik.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.dornevik.dornevik.JMFServerInfo;
import com.dornevik.dornevik.controls.JMFNewToolbar;
import com.dornevik.dornevik.controls.JMFTopBar;
import com.dornevik.dornevik.controls.MFViewGroup;
import com.dornevik.dornevik.controls.WaitingDialog;
import com.dornevik.dornevik.util.Util;

public class JMFServerManagerActivity extends JMFActivity
{
	
	/*****************************************************************************************************
	 *                                 INNER CLASS FOR THE SERVER LIST                                   *
	 *****************************************************************************************************/
	private class JMFServerManagerListView extends View implements android.view.View.OnTouchListener
	{
		
		/**
		 * Minimum finger travel in Y, in pixels, before a move counts as a scroll and cancels a
		 * pending tap.
		 */
		private final static int SCROLL_MIN=5;
		private boolean canScroll;
		private float startPoint;
		
		//Window information
		private int maxY;
		private int theHeight;
		private int currY;  //Current scroll position
		
		private boolean pressed;
		private int pressedIndex;
		private boolean deletePressed;
		
		public JMFServerManagerListView(Context context)
		{
			super(context);
			// The scroll range is one row per server plus one extra row, minus the visible height
			// below the top bar. With 110-pixel rows, 3 servers and 300 visible pixels, maxY is
			// 110*4-300=140; a result of zero or less turns scrolling off.
			maxY=(JMFServerInfo.serverInfoHeight + Math.round(Util.oneThirtySecond)) * (arrServers.length+1) - (height - Util.topBarHeight);
			canScroll=(maxY>0) ? true : false;
			theHeight=height - Util.topBarHeight;
			currY=0;
			
			this.setOnTouchListener(this);
		}
		
		private int GetStartingIndex(int y)
		{
			// Integer division by the row height maps a list Y to a row, so with 110-pixel rows
			// y=250 gives row 2. The value arrServers.length still passes for the extra blank row,
			// so callers must bound-check the result.
			int currentIndex=y / (JMFServerInfo.serverInfoHeight + Math.round(Util.oneThirtySecond));
			if(currentIndex<0 || currentIndex>arrServers.length) return -1;
			else return currentIndex;
		}
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			//Get the starting index within the list
			int startIndex=GetStartingIndex(currY);
			if(startIndex==-1) return;
			int startY=(JMFServerInfo.serverInfoHeight + Math.round(Util.oneThirtySecond)) * startIndex - currY;
			
			// Drawing starts at the first visible row, and each DrawServerInfo call returns the Y
			// where the next row begins.
			for(int i=startIndex; i<arrServers.length; i++)
			{
				//Start drawing the items in the list
				startY=arrServers[i].DrawServerInfo(canvas, startY, width);
				
				if(startY>theHeight) break; //Make sure that the start point is never beyond the height of the current window
			}
		}
		
		private boolean InsideDelete(float x)
		{
			// True for touches in the right-hand strip, the last Util.oneThird pixels of the
			// width, which arms a delete instead of a selection.
			if(x>(width - Util.oneThird)) return true;
			else return false;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				//Set the starting Y position for scrolling
				startPoint=event.getY();
				
				pressedIndex=GetStartingIndex(currY + Math.round(event.getY()));  //Contains index of element that was pressed
				pressed=deletePressed=false;  //Disarm what an earlier press left armed
				if(InsideDelete(event.getX())) deletePressed=true;
				else pressed=true;
				break;
			case MotionEvent.ACTION_UP:
				//Check if the user clicked on an item
				int index=GetStartingIndex(currY + Math.round(event.getY()));
				// A tap counts only when ACTION_DOWN armed it, scrolling has not cancelled it, and
				// it ends on the row it started on; this also rejects the blank row after the last
				// server.
				if(pressed && index>=0 && index<arrServers.length && index==pressedIndex)
				{
					//This item was pressed
					pressed=false;
					JMFServerManagerActivity.selectedServer=arrServers[index];
					GotoAddServerScreen();
				}
				else if(deletePressed && InsideDelete(event.getX()) && index>=0 && index<arrServers.length && index==pressedIndex)
				{
					deletePressed=false;
					//Do the delete logic for the particular item
					//Show prompt to the user
					new Thread()
					{
						public void run()
						{
							// The prompt is shown from a separate thread, and only a returned
							// response of 6 unregisters the server captured at release time.
							int response=JMFActivity.showPrompt("DorneVik", "Are you sure you want to delete this server?", 4, 2);
							if(response==6)
								UnregisterServer(arrServers[index].GetServerID());
						}
					}.start();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// When maxY is zero or less the list fits on screen, so moves are ignored and
				// never cancel a tap.
				if(!canScroll) break;
				
				//Scroll the list, but first make sure that the event was not fired beneath SCROLL_MIN threshold
				float addY=event.getY() - startPoint;
				
				//See if this value is greater than SCROLL_MIN
				if(Math.abs(addY)>SCROLL_MIN)
				{
					//A successful scroll motion happened, translate the window
					currY-=addY;
					// A scroll cancels a pending selection, so lifting the finger does not open
					// the row.
					pressed=false;
					
					//Make sure that the current Y value of the window is between the bounds
					if(currY<0) currY=0;
					else if(currY>maxY) currY=maxY;
					
					//Set the startPoint to the current event value
					startPoint=event.getY();
				}
				invalidate();
				break;
			}
			return true;
		}
		
	}
	
	private class JMFServerManagerLayout extends MFViewGroup
	{
		
		private JMFServerManagerListView listView;
		
		public JMFServerManagerLayout(JMFActivity context)
		{
			super(context);
			
			toolbar=new JMFNewToolbar(context, height, width, loggedIn);
			addView(toolbar);
			
			listView=new JMFServerManagerListView(context);
			addView(listView);
			
			topBar=new JMFTopBar(context, "Servers", GetBitmap("CLIENT-BACK.PNG"), GetBitmap("CLIENT-ADD.PNG"), width);
			addView(topBar);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			topBar.layout(0, 0, width, Util.topBarHeight);
			listView.layout(0, Util.topBarHeight, width, height);
			
			toolbar.layout(toolbar.GetLeft(), toolbar.GetTop(), toolbar.GetRight(), toolbar.GetBottom());
			// The busy overlay, added last, covers the screen above the toolbar.
			getChildAt(getChildCount() - 1).layout(0, 0, width, height);
		}
		
	}
	
	private static JMFServerInfo selectedServer=null;
	private static boolean gotten=false;
	
	//The list of all registered servers
	private JMFServerInfo arrServers[];
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    SetSupportStatusBar(false);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		JMFActivity.setCurrentActivity(this);
	    currScreenType=JMFActivity.ClientScreenType.ServerManager;
		
	    //Load the toolbar
  		loadToolbar();
	    
		refreshControls();
	}
	
	/**
	 * Returns selectedServer only on the first call after GotoAddServerScreen resets gotten; every
	 * later call returns null.
	 */
	public static JMFServerInfo GetSelectedServer()
	{
		if(gotten==false)
		{
			gotten=true;
			return selectedServer;
		}
		else
			return null;
	}
	
	@Override
	public void refreshControls()
	{
		
		//Get an array of available servers
		arrServers=JMFApplication.GetRegisteredServers();
		
		// With no servers there is nothing to list, so the add-server screen opens directly with
		// no selection.
		if(arrServers.length==0)
		{
			selectedServer=null;
			GotoAddServerScreen();
		}
		else
		{
		    Display display=getWindowManager().getDefaultDisplay();
		    Point size=new Point();
		    display.getSize(size);
		    
		    width=size.x;
		    // The usable height leaves out the toolbar and the status bar; the list view and the
		    // toolbar size themselves from these fields.
		    height=size.y - Util.toolbarHeight - getStatusBarHeight();
		    
			mainRoot=new JMFServerManagerLayout(this);
			setContentView(mainRoot);
			
			//Load the toolbar
	  	loadToolbar();
			
			// Added after the layout so that it is the last child, which onLayout relies on to
			// stretch it over the whole screen.
			mainRoot.addView(new WaitingDialog(this, height, width));
		}
	}

	@Override
	public void LeftButtonPressed()
	{
		DoneServerManager();
	}

	@Override
	public void RightButtonPressed()
	{
		selectedServer=null;
		GotoAddServerScreen();
	}
	
	public void GotoAddServerScreen()
	{
		// Re-arms the one-time GetSelectedServer hand-off and clears JMFAddServerActivity.info
		// before the add screen starts.
		gotten=false;
		JMFAddServerActivity.info=null;
		Intent openServerManager=new Intent(this, JMFAddServerActivity.class);
		startActivity(openServerManager);
	}
	
	@Override
	public void onBackPressed()
	{
		DoneServerManager();
	}
	
	/******************************************************************************************************
	 * 									NATIVE METHODS                                                    *
	 ******************************************************************************************************/
	private native void DoneServerManager();
	private native void UnregisterServer(String serverID);
}

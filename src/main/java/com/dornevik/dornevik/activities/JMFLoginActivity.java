/*
 * Builds and runs a login screen whose rows, buttons and logo are custom views placed by their own
 * reported bounds. onCreate prepares a shared text paint, the row height textHeight and a scaled
 * dropdown arrow, then Refresh measures the window and builds a LoginLayout from native login info
 * or from a SavedState. LoginLayout.onLayout places only children that implement ControlLocation,
 * using their GetLeft/GetTop/GetRight/GetBottom values. The chosen server index is held both in
 * the activity's currentServer and in LoginLayout.currentServer; ServerBox.Selected updates the
 * activity copy, which UpdateServerImage reads to refresh the logo and user name. Button presses
 * and the password box's done key go to ButtonPressed, which calls the native Login or
 * GotoServerManager.
 */
package com.dornevik.dornevik.activities;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dornevik.dornevik.JMFLoginInfo;
import com.dornevik.dornevik.JMFServerInfo;
import com.dornevik.dornevik.controls.ControlLocation;
import com.dornevik.dornevik.controls.DropDownList;
import com.dornevik.dornevik.controls.JMFNewToolbar;
import com.dornevik.dornevik.controls.JMFStatusBar;
import com.dornevik.dornevik.controls.MFViewGroup;
import com.dornevik.dornevik.controls.WaitingDialog;
import com.dornevik.dornevik.util.DropDownListReceiver;
import com.dornevik.dornevik.util.Util;

public class JMFLoginActivity extends JMFActivity
{

    /**
     * Request code passed with the permission request; onRequestPermissionsResult only forwards to
     * the superclass and does not check it.
     */
    private final static int INITIAL_REQUEST=1337;

    private final static String[] INITIAL_PERMS={
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

	/**
	 * Snapshot of the typed user name, password and selected server index, carried into Refresh
	 * when the layout is rebuilt after a configuration change.
	 */
	private class SavedState
	{
		private SavedState(String userName,String password,int currentServer)
		{
			this.currentServer=currentServer;
			this.userName=userName;
			this.password=password;
		}
		private int currentServer;
		private String userName;
		private String password;
	}

	/**
	 * X offset inside a row where the input area starts; each LoginTextBox constructor rewrites
	 * it, and ServerBox drawing and touch handling read it, so a LoginTextBox must be built before
	 * ServerBox.
	 */
	private int leftBox;
	private JMFServerInfo[] arrServers;
	private Bitmap dropdownarrow;
	private Paint textPaint;
	/**
	 * Shared row height used by text boxes, buttons and the server box, so all rows and buttons
	 * end up the same height.
	 */
	private int textHeight;
	/**
	 * Index into arrServers that UpdateServerImage reads; it is kept apart from
	 * LoginLayout.currentServer and is synced by ServerBox.Selected.
	 */
	private int currentServer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		loadToolbar();

		requestPermissions(INITIAL_PERMS, INITIAL_REQUEST);
		SetSupportStatusBar(true);

		Rect textBounds=new Rect();

		textPaint=new Paint();
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(0.1111111119389534f));
		// Measuring "Xj_" covers both a capital's ascent and a descender, giving a full line
		// height.
		textPaint.getTextBounds("Xj_",0,3,textBounds);

		// Row height is the measured text height plus two oneSixteenth units of padding.
		textHeight=textBounds.height()+Math.round(Util.oneSixteenth*2);

		// The arrow is sized one oneSixteenth smaller than the row so it fits inside the server
		// box border.
		dropdownarrow=Util.scaleBitmapAndKeepRation(GetBitmap("dropdownarrow"),textHeight-Math.round(Util.oneSixteenth),textHeight-Math.round(Util.oneSixteenth));

		// A null state makes Refresh load the initial user name and server through the native
		// GetLoginScreenInfo.
		Refresh(null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}

	// Back navigation is disabled on the login screen.
	@Override
	public void onBackPressed()
	{

	}
	@Override
	protected void onStart()
	{
		super.onStart();
		setCurrentActivity(this);
		currScreenType=ClientScreenType.LoginScreen;
	}
	/**
	 * Casts mainRoot, so it only works after Refresh has installed a LoginLayout.
	 */
	private void RemoveFocuses()
	{
		((LoginLayout)mainRoot).userNameBox.RemoveFocus();
		((LoginLayout)mainRoot).passwordBox.RemoveFocus();
	}
	/**
	 * Must set width and height before building LoginLayout, because every child constructor reads
	 * them; height excludes the toolbar and status bar.
	 */
	private void Refresh(SavedState savedState)
	{
		Display currentDisplay=getWindowManager().getDefaultDisplay();
		Point displaySize=new Point();
		currentDisplay.getSize(displaySize);
		width=displaySize.x;
		height=displaySize.y-Util.toolbarHeight-getStatusBarHeight();

		updateStatusBar();

		arrServers=JMFApplication.GetRegisteredServers();

		JMFLoginInfo loginInfo=null;

		// On first build the password starts empty and the server comes from the native login
		// info; otherwise the saved text and server index are reused.
		if(savedState==null)
		{
			loginInfo=GetLoginScreenInfo();
			currentServer=GetCurrentServer(loginInfo);

			mainRoot=new LoginLayout(this,loginInfo.GetUsername(),"",currentServer);
		}
		else
			mainRoot=new LoginLayout(this,savedState.userName,savedState.password,savedState.currentServer);

		// Runs after mainRoot is assigned because it casts it; Update also replaces the user name
		// text with the selected server's last user login.
		UpdateServerImage();

		setContentView(mainRoot);
		// Added last, so the waiting dialog is drawn above every other child.
		mainRoot.addView(new WaitingDialog(this,height,width));
	}
	/**
	 * Linear search by server ID; an unmatched ID or an empty server list falls back to index 0.
	 */
	private int GetCurrentServer(JMFLoginInfo loginInfo)
	{
		for(int i=0;i<arrServers.length;i++)
		{
			if(arrServers[i].GetServerID().equals(loginInfo.GetServerId()))
				return i;
		}
		return 0;
	}
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Rebuilds the whole layout for the new display size, keeping what the user typed and the
		// server chosen in the layout.
		Refresh(new SavedState(((LoginLayout)mainRoot).userNameBox.textbox.getText().toString(),((LoginLayout)mainRoot).passwordBox.textbox.getText().toString(),((LoginLayout)mainRoot).currentServer));
	}
	private void UpdateServerImage()
	{
		// Guards against an empty server list, where index 0 would be out of range.
		if(arrServers.length>currentServer)
			((LoginLayout)mainRoot).Update(arrServers[currentServer].GetCompanyLogo(),arrServers[currentServer].GetLastUserLogin());
	}

	/**
	 * Implemented in native code; supplies the logo drawn when no server logo has been set.
	 */
	private native Bitmap GetDefaultImage();

	private native JMFLoginInfo GetLoginScreenInfo();

	private native void GotoServerManager();

	private native void Login(String userName,String password,String serverId);

	/**
	 * Root view of the screen: positions its children, draws the logo, owns the server dropdown
	 * and turns button presses into native calls.
	 */
	private class LoginLayout extends MFViewGroup implements DropDownListReceiver,View.OnTouchListener
	{
		private LoginTextBox userNameBox;
		private LoginTextBox passwordBox;
		private ServerBox serverBox;
		private int currentServer;
		private DropDownList currList;
		/**
		 * True after the dropdown opens; an outside touch closes the list only while it is true,
		 * and DropDownList can change it through SetNotDown.
		 */
		private boolean notDown;
		private boolean dropDownOpen;
		private Bitmap image;
		private String loginButtonStr;

		public LoginLayout(Context con,String userName,String password,int currentServer)
		{
			super(con);

			this.currentServer=currentServer;

			statusBar=new JMFStatusBar(con,height,width,syncProgress,syncMessage);
			addView(statusBar);

			// The user name row starts at 35% of the usable height; each later row is placed from
			// the bottom of the one above it.
			userNameBox=new LoginTextBox(con,Math.round(height*0.35f),userName,"User Login");

			addView(userNameBox);

			// The gap between rows is the horizontal device DPI times 0.1.
			passwordBox=new LoginTextBox(con,Math.round(userNameBox.GetBottom()+JMFApplication.GetFloatDeviceDPIX()*0.1f),password,"Password");
			addView(passwordBox);

			// With a user name already filled in, focus goes straight to the password.
			if(userName!=null&&!userName.equals(""))
				passwordBox.GiveFocus();
			else
				userNameBox.GiveFocus();

			loginButtonStr="Login";

			serverBox=new ServerBox(con,Math.round(passwordBox.GetBottom()+JMFApplication.GetFloatDeviceDPIX()*0.1f),currentServer,this);
			addView(serverBox);

			// The Login button is oneHalf plus oneThird wide, right-aligned with the text boxes
			// and placed one gap below the server box.
			addView(new LoginButton(con,Math.round(passwordBox.GetRight()-(Util.oneHalf+Util.oneThird)),Math.round(serverBox.GetBottom()+JMFApplication.GetFloatDeviceDPIX()*0.1f),passwordBox.GetRight(),loginButtonStr,this));
			// The "..." button sits right of the server box on the same top; its text never equals
			// loginButtonStr, so ButtonPressed opens the server manager.
			addView(new LoginButton(con,Math.round(serverBox.GetRight()+Util.oneSixteenth),serverBox.GetTop(),Math.round(Util.oneHalf/2+serverBox.GetRight()+Util.oneSixteenth),"...",this));

			toolbar=new JMFNewToolbar(con,height,width,loggedIn);
			addView(toolbar);

			currList=new DropDownList(con);

			// A ViewGroup skips onDraw by default; this is needed for the logo to be painted.
			setWillNotDraw(false);

			// Touches on empty background reach onTouch, which clears focus from both text boxes.
			setOnTouchListener(this);
		}

		public void Update(Bitmap companyLogo, String userName)
		{
			// The logo is scaled with bounds taken from 20% of the height and 80% of the width,
			// keeping its aspect ratio.
			image=Util.scaleBitmapAndKeepRation(companyLogo,Math.round(height*0.2f),Math.round(width*0.8f));

			userNameBox.textbox.setText(userName);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			// The default image is fetched once and cached in image, so later draws reuse it.
			if(image==null)
			{
				image=JMFLoginActivity.this.GetDefaultImage();
			}

			// Centers the image horizontally and places its top at 10% of the height.
			float leftDraw=(width-image.getWidth())/2.0f;
			canvas.drawBitmap(image,leftDraw,height*0.1f,null);
		}
		@Override
		public void SelectionMade(int itemNum,boolean deleteClicked)
		{
			currentServer=itemNum;
			serverBox.Selected(itemNum);
			CancelSelection();
		}
		@Override
		public void SetNotDown(boolean notDown)
		{
			this.notDown=notDown;
		}
		@Override
		protected void onLayout(boolean changed,int l,int t,int r,int b)
		{
			// Children that do not implement ControlLocation get no layout call here.
			for(int i=0;i<getChildCount();i++)
			{
				View curr=getChildAt(i);
				if(curr instanceof ControlLocation)
				{
					ControlLocation coloc=(ControlLocation)curr;

					curr.layout(coloc.GetLeft(),coloc.GetTop(),coloc.GetRight(),coloc.GetBottom());
				}
			}
		}
		private void ButtonPressed(String buttonStr)
		{
			// Only the Login text with at least one server logs in; any other button text, or
			// Login with an empty list, opens the server manager.
			if(buttonStr.equals(loginButtonStr)&&arrServers.length>0)
				Login(userNameBox.GetText(),passwordBox.GetText(),arrServers[currentServer].GetServerID());
			else
				GotoServerManager();
		}

		private void JumpToNext()
		{
			passwordBox.GiveFocus();
		}
		private void CancelSelection()
		{
			removeView(currList);
			dropDownOpen=false;
		}
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event)
		{
			// A touch outside the open list closes it, and returning false lets the same touch
			// still reach the children.
			if(dropDownOpen&&notDown&&currList.OutOfRect((int)event.getX(),(int)event.getY()))
			{
				CancelSelection();
				return false;
			}
			else
				return super.onInterceptTouchEvent(event);
		}
		private void StartDropDown(Rect startRect,Paint textPaint)
		{
			// Each call toggles the list: it opens on one tap of the server box and closes on the
			// next.
			if(arrServers.length>0)
			{
				dropDownOpen=!dropDownOpen;

				if(dropDownOpen)
				{
					Rect textBounds=new Rect();
					textPaint.getTextBounds("Xj_",0,3,textBounds);
					boolean above;
					Rect rectCurr;

					// At most six rows are shown at once.
					int maxNum=Math.min(6,arrServers.length);
					// Each row is at least half of oneHalf tall, even for small text.
					int spaceHeight=Math.max(textBounds.height(),(int)Util.oneHalf/2);
					int boxHeight;

					int listTop;

					// Shrink the list until it fits below or above the server box.
					for(;true;maxNum--)
					{
						// Example: six rows of 40 px with oneSixteenth at 10 px give 6*40+10+1 =
						// 251 px.
						boxHeight=maxNum*spaceHeight+Math.round(Util.oneSixteenth)+1;

						// The list goes below if it ends above the toolbar. If rows had to be cut,
						// one row is added back and the area runs to the bottom of the layout; if
						// 6 rows do not fit but 5 do, maxNum returns to 6.
						if(startRect.bottom+boxHeight<height-Util.toolbarHeight)
						{
							above=false;
							listTop=startRect.bottom;
							if(maxNum==Math.min(6,arrServers.length))
								rectCurr=new Rect(startRect.left,startRect.bottom,startRect.right,listTop+boxHeight);
							else
							{
								maxNum++;
								rectCurr=new Rect(startRect.left,startRect.bottom,startRect.right,height);
							}
							break;
						}
						else if(startRect.top-boxHeight>0)
						{
							// Placing above works the same way: a full list ends at the box top,
							// and a shortened one starts at 0 with one row added back.
							above=true;
							if(maxNum==Math.min(6,arrServers.length))
								listTop=startRect.top-boxHeight;
							else
							{
								listTop=0;
								maxNum++;
							}
							rectCurr=new Rect(startRect.left,listTop,startRect.right,startRect.top);
							break;
						}
					}

					// One extra slot past the server names holds the current index as a string for
					// DropDownList.
					Object[] arrServer=new Object[arrServers.length+1];
					for(int i=0;i<arrServers.length;i++)
						arrServer[i]=arrServers[i].GetDisplayName();

					int lastIndex=arrServer.length-1;
					arrServer[lastIndex]=""+currentServer;

					currList.SetList(arrServer,startRect.left,listTop,startRect.right-startRect.left,rectCurr.height(),textPaint.getTextSize(),maxNum,this,false,above);

					addView(currList);

					// Set after opening so the next outside touch can close the list.
					notDown=true;
				}
				else
					CancelSelection();
			}
		}
		@Override
		public boolean onTouch(View view,MotionEvent motionEvent)
		{
			// Clears focus from both text boxes and consumes the touch.
			RemoveFocuses();

			return true;
		}
	}
	/**
	 * One row with a label painted on the left and an EditText that starts at leftBox.
	 */
	private class LoginTextBox extends ViewGroup implements ControlLocation,View.OnTouchListener
	{
		private EditText textbox;
		private int textBoxHeight;
		private String hintText;
		private int left;
		private int top;
		private int textBoxWidth;

		public LoginTextBox(Context con,int top,String initialText,String hint)
		{
			super(con);

			// The label drawn by onDraw adds a colon; the EditText hint is the plain text.
			hintText=hint+":";

			textBoxWidth=Math.round((width*0.6f));
			left=Math.round((width*0.05f));

			this.top=top;

			textbox=new EditText(con);
			textbox.setText(initialText);
			textbox.setGravity(Gravity.LEFT);
			textbox.setPadding(Math.round(Util.oneThirtySecond),Math.round(Util.oneThirtySecond),Math.round(Util.oneThirtySecond),Math.round(Util.oneThirtySecond));

			textbox.setHint(hint);

			final boolean password;

			// Password mode is chosen only by the hint string "Password"; in that mode the done
			// key submits the login.
			if(hint.equals("Password"))
			{
				textbox.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

				textbox.setTransformationMethod(PasswordTransformationMethod.getInstance());

				password=true;
			}
			else
			{
				textbox.setInputType(InputType.TYPE_CLASS_TEXT);

				password=false;
			}

			textbox.setMaxLines(1);
			textbox.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView textView,int i,KeyEvent keyEvent)
				{
					// Either the IME done action or a hardware Enter key triggers the action.
					if((i==EditorInfo.IME_ACTION_DONE)||(keyEvent!=null&&keyEvent.getKeyCode()==KeyEvent.KEYCODE_ENTER))
					{
						if(password)
							((LoginLayout)mainRoot).ButtonPressed("Login");
						else
							((LoginLayout)mainRoot).JumpToNext();
						return true;
					}
					else
						return false;
				}
			});

			textbox.setOnFocusChangeListener(new OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View view,boolean b)
				{
					textbox.setCursorVisible(b);
					// When a box loses focus the soft keyboard is hidden for this view's window.
					if(!b)
					{
						InputMethodManager imm=(InputMethodManager)currentMFActivity.getSystemService(INPUT_METHOD_SERVICE);
						if(imm!=null)
							imm.hideSoftInputFromWindow(getWindowToken(),0);
					}
				}
			});

			textbox.setHintTextColor(Util.silver);
			textbox.setTextSize(TypedValue.COMPLEX_UNIT_PT,8);
			textbox.setTypeface(Typeface.DEFAULT);
			textbox.setCursorVisible(false);
			textbox.setTextColor(Color.BLACK);
			textBoxHeight=textHeight;

			GradientDrawable shape=new GradientDrawable();

			shape.setColor(Color.WHITE);

			shape.setStroke(Math.round(Util.textBoxBorderWidth),Color.BLACK);

			textbox.setBackground(shape);

			textbox.setImeOptions(EditorInfo.IME_ACTION_DONE);

			// Example: width 1000 gives left 50 and textBoxWidth 600, so leftBox = 1000-50-50-600
			// = 300.
			leftBox=width-left-left-textBoxWidth;
			addView(textbox);

			setWillNotDraw(false);
		}
		/**
		 * Requests focus, then 200 ms later sends a down and an up touch at the box's origin so
		 * the EditText reacts as to a tap.
		 */
		private void GiveFocus()
		{
			textbox.requestFocus();

			// Simulate a tap so the soft keyboard opens for the focused box.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					textbox.dispatchTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_DOWN,0,0,0
					                                             ));
					textbox.dispatchTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_UP,0,0,0
					                                             ));
				}
			},200);
		}
		private void RemoveFocus()
		{
			textbox.clearFocus();
		}
		@Override
		protected void onDraw(Canvas canvas)
		{
			// Baseline for vertical centering: with a row of 40, ascent -30 and descent 8, the
			// baseline is 20 - (-22)/2 = 31.
			canvas.drawText(hintText,Util.oneThirtySecond,textBoxHeight/2.0f-(textPaint.descent()+textPaint.ascent())/2.0f,textPaint);
		}
		public String GetText()
		{
			return textbox.getText().toString();
		}
		@Override
		protected void onLayout(boolean changed,int l,int t,int r,int b)
		{
			// The EditText spans textBoxWidth from leftBox in row-local coordinates and takes the
			// full row height.
			textbox.layout(leftBox,0,leftBox+textBoxWidth,textBoxHeight);
		}
		@Override
		public int GetLeft()
		{
			return left;
		}
		@Override
		public int GetRight()
		{
			// The right edge mirrors the left margin, so the row spans the width minus left on
			// each side.
			return width-left;
		}
		@Override
		public int GetTop()
		{
			return top;
		}
		@Override
		public int GetBottom()
		{
			return top+textBoxHeight;
		}
		@Override
		public boolean onTouch(View view,MotionEvent event)
		{
			// Touches on the label area clear focus; touches over the input area return false so
			// the EditText handles them.
			if(event.getX()<leftBox)
			{
				RemoveFocuses();
				return true;
			}
			else
				return false;
		}
	}
	/**
	 * Self-drawn gradient button whose press runs LoginLayout.ButtonPressed with its text.
	 */
	private class LoginButton extends View implements ControlLocation,View.OnTouchListener
	{
		private int left;
		private int top;
		private int right;
		private int bottom;
		private LoginLayout parent;
		private boolean isPressed;
		private String buttonText;
		private Paint defaultButtonFillPaint;
		private Paint defaultButtonStrokePaint;
		private Paint textPaint;
		private LinearGradient gradient;
		public LoginButton(Context context,int left,int top,int right,String buttonText,LoginLayout parent)
		{
			super(context);

			this.left=left;
			this.top=top;
			this.right=right;
			this.parent=parent;

			this.buttonText=buttonText;

			isPressed=false;

			setOnTouchListener(this);

			defaultButtonFillPaint=new Paint();
			defaultButtonFillPaint.setStyle(Paint.Style.FILL);

			defaultButtonStrokePaint=new Paint();
			defaultButtonStrokePaint.setStyle(Paint.Style.STROKE);
			defaultButtonStrokePaint.setColor(Color.BLACK);
			defaultButtonStrokePaint.setStrokeWidth(Util.textBoxBorderWidth);

			textPaint=new Paint();
			textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(0.1111111119389534f));
			textPaint.setTextAlign(Paint.Align.CENTER);

			// Height is always textHeight, matching the text rows.
			bottom=top+textHeight;

			gradient=new LinearGradient(0,0,0,getHeight(),Color.parseColor("#f5f5f5"),Util.silver,Shader.TileMode.MIRROR);
		}
		@Override
		protected void onDraw(Canvas canvas)
		{
			defaultButtonFillPaint.setShader(gradient);

			// The border is inset by half its stroke width so it is drawn fully inside the view.
			int halfStroke=Math.round(defaultButtonStrokePaint.getStrokeWidth())/2;

			// When pressed, the fill is multiplied by light gray, which darkens it.
			if(isPressed)
				defaultButtonFillPaint.setColorFilter(new LightingColorFilter(Color.LTGRAY,0x000000));
			else
				defaultButtonFillPaint.setColorFilter(null);

			canvas.drawRect(0,0,getWidth(),getHeight(),defaultButtonFillPaint);

			canvas.drawRect(halfStroke,halfStroke,getWidth()-halfStroke,getHeight()-halfStroke,defaultButtonStrokePaint);

			// right-left is the view width, so the text is centered horizontally in local
			// coordinates.
			float cenX=(right-left)/2.0f;
			float cenY=textHeight/2.0f-(textPaint.descent()+textPaint.ascent())/2.0f;
			canvas.drawText(buttonText,cenX,cenY,textPaint);
		}
		@Override
		public int GetLeft()
		{
			return left;
		}
		@Override
		public int GetTop()
		{
			return top;
		}
		@Override
		public int GetBottom()
		{
			return bottom;
		}
		@Override
		public int GetRight()
		{
			return right;
		}
		@Override
		public boolean onTouch(View view,MotionEvent event)
		{
			// A press starts on down, fires on up only if still pressed, and is cancelled by a
			// move outside the button.
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				isPressed=true;
				RemoveFocuses();
			}
			else if(event.getAction()==MotionEvent.ACTION_UP&&isPressed)
			{
				parent.ButtonPressed(buttonText);
				isPressed=false;
			}
			else if(event.getAction()==MotionEvent.ACTION_MOVE&&(event.getX()<0||event.getY()<0||event.getX()>right-left||event.getY()>bottom-top))
				isPressed=false;

			// Redraws on every event so the pressed shading follows isPressed.
			invalidate();

			return true;
		}
	}
	/**
	 * Server selector row: shows the current server name with a dropdown arrow and opens the list
	 * through LoginLayout.StartDropDown.
	 */
	private class ServerBox extends View implements ControlLocation,View.OnTouchListener
	{
		private int left;
		private int top;
		private int controlHeight;
		private String text;
		private boolean pressed;
		private Paint rectPaint;
		private LoginLayout parent;

		public ServerBox(Context context,int top,int currServer,LoginLayout parent)
		{
			super(context);

			this.top=top;
			left=Math.round(width*0.05f);
			controlHeight=textHeight;

			// With no servers, text stays null and onDraw prints an empty name.
			if(arrServers.length>currServer)
				text=arrServers[currServer].GetDisplayName();

			rectPaint=new Paint();
			rectPaint.setStyle(Paint.Style.STROKE);
			rectPaint.setStrokeWidth(Util.textBoxBorderWidth);

			this.parent=parent;

			setOnTouchListener(this);
		}
		@Override
		protected void onDraw(Canvas canvas)
		{
			// The border covers only the value area, from leftBox to the right edge.
			canvas.drawRect(leftBox,rectPaint.getStrokeWidth()/2,getWidth()-rectPaint.getStrokeWidth()/2,controlHeight-rectPaint.getStrokeWidth()/2,rectPaint);
			canvas.drawText("Server: ",Util.oneThirtySecond,controlHeight/2.0f-(textPaint.descent()+textPaint.ascent())/2.0f,textPaint);
			String printText;
			if(text==null)
				printText="";
			else
				printText=text;
			canvas.drawText(printText,leftBox+Util.oneThirtySecond,controlHeight/2.0f-(textPaint.descent()+textPaint.ascent())/2.0f,textPaint);
			canvas.drawBitmap(dropdownarrow,getWidth()-Util.oneThirtySecond-dropdownarrow.getWidth(),Util.oneThirtySecond,null);
		}
		@Override
		public int GetLeft()
		{
			return left;
		}
		@Override
		public int GetRight()
		{
			// Leaves room for the "..." button: its left is GetRight()+oneSixteenth and it is half
			// of oneHalf wide, so its right edge lands at width-left.
			return width-left-Math.round(Util.oneHalf/2+Util.oneSixteenth);
		}
		@Override
		public int GetTop()
		{
			return top;
		}
		@Override
		public int GetBottom()
		{
			return top+controlHeight;
		}
		/**
		 * Updates the shown name and the activity's currentServer, then UpdateServerImage
		 * refreshes the logo and user name.
		 */
		public void Selected(int currItem)
		{
			if(arrServers.length>currentServer)
			{
				text=arrServers[currItem].GetDisplayName();
				currentServer=currItem;
				UpdateServerImage();
				invalidate();
			}
		}
		@Override
		public boolean onTouch(View view,MotionEvent event)
		{
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				pressed=true;
				RemoveFocuses();
			}
			else if(event.getAction()==MotionEvent.ACTION_MOVE)
			{
				if(event.getX()<0||event.getY()<0||event.getX()>GetRight()-left||event.getY()>controlHeight)
					pressed=false;
			}
			else if(event.getAction()==MotionEvent.ACTION_UP&&pressed)
			{
				pressed=false;
				// The box area in layout coordinates, from the left margin plus leftBox to the
				// view's right edge, used to place the list.
				Rect viewRect=new Rect(left+leftBox-Math.round(rectPaint.getStrokeWidth()/2),top,left+getWidth(),top+controlHeight);
				// On an already open list this call closes it, since StartDropDown toggles.
				parent.StartDropDown(viewRect,textPaint);
			}

			return true;
		}
	}
}

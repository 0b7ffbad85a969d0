/*
 * Drives a playback screen with three areas: a channel list on the left, a horizontal day grid,
 * and a content list beside a video surface. Selecting a channel, day or program calls
 * startLoading, which runs a LoadDataTask on a single background thread. Results come back as
 * MessageType messages on uiHandler. loadPlayLinks turns the chosen program into a playlist for
 * one PlaybackController, which is reused after it is first created. dispatchKeyEvent holds the
 * navigation state machine. focusSide moves focus between the left and right areas, and screenMode
 * is "small", "full" or "quit", which decides whether the keys move focus or control playback.
 */
package com.example.blueberrybackplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsavo.common.DataManager;
import com.dorsavo.common.DateUtil;
import com.dorsavo.common.DbHelper;
import com.example.blueberrybackplay.schedule.ScheduleProvider;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.zalvino.horizontal.adapter.DateGridAdapter;
import org.zalvino.horizontal.model.DateGroup;
import org.zalvino.horizontal.model.DateItem;
import org.zalvino.horizontal.ui.GridListener;
import org.zalvino.horizontal.ui.HGridView;

@SuppressLint("ResourceAsColor")
public class MainActivity extends Activity implements  AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener,GridListener {

	private WindowManager windowManager = null;		
	private RelativeLayout mainLayout;
	private HGridView horizontalGrid;
	private TextView tipText, seekTimeText;
	RelativeLayout seekBox;
	private RelativeLayout gridLayout,textLayout,leftBgLayout,cornerBgLayout;
	TextView noticeText;
	private TextView currentDateText;
	private TextView dateDayText;
	ArrayList contentItems;
	TextView loadTipText, huiboTitleText, huiboItemText;
	RelativeLayout surfaceCoverLayout, surfacePauseLayout;
	ListView contentListView;
	ListView huiboListView;
	ProgressBar progressBar;
	SeekBar seekBar;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;
	PlaybackController player;
	/**
	 * "left" means the channel list has focus, and "right" means the day grid or the content side
	 * has it.
	 */
	String focusSide = "left";
	/**
	 * Index of the chosen day in the grid. It is passed to startLoading as the date index.
	 */
	int selectedIndex = 0;
	int channelIndex = 0;
	/**
	 * Only "small", "full" and "quit" are set or tested in this class.
	 */
	String screenMode = "small";
	int contentIndex = 0;
	int playingDateIndex = 0;
	int playingChannelIndex;
	Boolean loaded = false;
	ArrayList<View> linkList = new ArrayList<View>();
	ArrayList contentRows = new ArrayList();
	private ArrayList gridSections = new ArrayList();
	
	HuiboAdapter channelAdapter;
	ContentItemAdapter contentAdapter;
	public static DataManager dataManager = null;
	ScheduleProvider parser = new ScheduleProvider();
	boolean ready = false;
	/**
	 * A single thread, so at most one load runs at a time. A new load queues behind any task that
	 * is still running.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The most recent task submitted, kept so the next startLoading can cancel it.
     */
    private Future loadTask = null;
    DbHelper helper = null;
	public Runnable progressRunnable = new PlayerInitTask(this);
	Handler messageHandler = new MessageHandler(this);
	ArrayList channelViews = new ArrayList();
	public Runnable loadRunnable = new RefreshTask(this);
	/**
	 * Every message and runnable posted in this class goes to this handler, not to messageHandler.
	 */
	public Handler uiHandler = new MessageHandler(this);
	Handler delayHandler = new Handler();
	public Runnable startRunnable = new ProgressTask(this);
	/**
	 * Chooses, in loadPlayLinks, between building a new PlaybackController and giving a new
	 * playlist to the existing one.
	 */
	boolean playerInitialized = false;
	Runnable resetRunnable = new HideTextTask(this);
	Thread playThread = null;
	Runnable hideSeekRunnable = new HideControlsTask(this);
    /**
     * Alternates between 0 and 1 in toggleDisplayMode. It starts at 0, so the first toggle selects
     * mode 1.
     */
    private int displayMode = 0;
    private int screenWidth;
    private int screenHeight;
	private HashMap itemMap;
	private HashMap thumbnailMap;
	private HashMap metaMap;
	ArrayList channelItems;
	DateGridAdapter horizontalAdapter;

	/**
	 * Reads the month from characters 5–6 and the day from characters 8–9 as integers, so leading
	 * zeros drop. For example, "03" and "07" give "3月7日". Input that is null or shorter than 10
	 * characters gives an empty string.
	 */
	final String formatDate(String date) {
		if (date != null && date.length() >= 10) {
			return "" + Integer.parseInt(date.substring(5, 7)) + "月"
					+ Integer.parseInt(date.substring(8, 10)) + "日";
		} else {
			return "";
		}
	}

	/**
	 * cancel(true) interrupts the previous task if it is running. The new task still waits for
	 * that thread to come free. Note that LoadDataTask takes the flag before the channel index.
	 */
	final void startLoading(int channelIndex, boolean performLoad, int dateIndex) {
		if(null != loadTask) {			
			loadTask.cancel(true);	
		}
		loadTask = executor.submit(new LoadDataTask(this, performLoad, channelIndex, dateIndex));	
	}

	@Override
	public void onRowChanged(HGridView gridView, int newItem) {
		String movementDescription = "moving";
		if (GridView.OnScrollListener.SCROLL_STATE_IDLE == newItem) {
			movementDescription = "Idle";
		}
		Log.d("huibo main", "scroll state changed! current state is " +
	               movementDescription);
		
	}

	@Override
	public void onRangeChanged(HGridView gridView, int firstVisiblePosition,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean isEventConsumed = false;
		
		int keycode = event.getKeyCode();
		
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			
			
			Log.e("huibo main", "c_date  "+selectedIndex);
			
			// Any key dismisses a visible notice. The switch below still handles the same key.
			if (noticeText.getVisibility() == View.VISIBLE) {
				noticeText.setVisibility(View.GONE);
				isEventConsumed = true;
			}
			// In "quit" any key other than BACK cancels the exit. A BACK in "quit" matches neither
			// BACK branch below, so unless a notice was dismissed it reaches super, and the
			// default back handling closes the activity.
			if (screenMode.equals("quit") && keycode != KeyEvent.KEYCODE_BACK) {
				
				screenMode = "small";
				tipText.setVisibility(View.GONE);
				isEventConsumed = true;

			}

			switch (keycode) {
			

			// 向上
			case KeyEvent.KEYCODE_DPAD_UP:
				// Moves focus from the day grid up to the channel list.
				if (horizontalGrid.isFocused()) {

					huiboListView.requestFocus();
		
				}
				// In full screen, up and down switch between the two display modes. The event is
				// not consumed, so super also sees it.
				if (screenMode.equals("full")) {
					
					
					toggleDisplayMode();
				}
				break;
			// 向下
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (screenMode.equals("full")) {
					
					
					toggleDisplayMode();
				}
				
				break;

			// 向左
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (screenMode.equals("full")) {
					if(player != null) {
						// The seek box is shown with a freshly synced position before the first
						// rewind. Removing and posting the hide task again keeps the box up until
						// 5 seconds after the last press.
						if (seekBox.getVisibility() == View.GONE) {
							// 如果拖动条没有显示，开始显示可操作性提示并更新拖动条
							player.syncPosition();	
							seekBox.setVisibility(View.VISIBLE);
						}
							
						player.rewind();
						uiHandler.removeCallbacks(hideSeekRunnable);
						uiHandler.postDelayed(hideSeekRunnable, 5000);
					}
					isEventConsumed = true;
				} else {

					// From the first day with focus on the right side, this returns to the channel
					// list. Color 0 is fully transparent, so it removes the highlight that the
					// right key put on the current channel row.
					if (screenMode.equals("small") && selectedIndex == 0
							&& focusSide.equals("right")) {
						Log.i("huibo main", "left 0");
						huiboListView.setFocusable(true);
						((View) channelViews.get(channelIndex)).setBackgroundColor(0);
						contentListView.clearFocus();
						huiboListView.requestFocus();
						focusSide = "left";
					} else if (focusSide.equals("right")) {

						Log.i("huibo main", "left 1");
						// Otherwise the day index steps back by one, and super moves focus in the
						// grid because the event is not consumed.
						selectedIndex = selectedIndex - 1;
						if(contentListView.isFocused()) {
							huiboListView.requestFocus();
						}
	

					}
				}
				
				break;
				
				// 向右
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (screenMode.equals("full")) {
					if(player != null) {
						if (seekBox.getVisibility() == View.GONE) {
							// 如果拖动条没有显示，开始显示可操作性提示并更新拖动条
							player.syncPosition();	
							seekBox.setVisibility(View.VISIBLE);
						}
							
						player.fastForward();
						uiHandler.removeCallbacks(hideSeekRunnable);
						uiHandler.postDelayed(hideSeekRunnable, 5000);
					}
					isEventConsumed = true;
				} else {

					// Leaving the channel list is allowed only while the content list is shown.
					// The current channel row keeps a gray highlight with alpha 0xaa, and the day
					// index resets to the first day.
					if (focusSide.equals("left")
							&& contentListView.getVisibility() == View.VISIBLE) {
						Log.i("huibo main", "right 0");
						((View) channelViews.get(channelIndex))
								.setBackgroundColor(0xaa777777);
						huiboListView.clearFocus();
						focusSide = "right";
						selectedIndex = 0;
						isEventConsumed = true;

					} else if (focusSide.equals("right") && selectedIndex < parser.getDayCount() - 1) {
						Log.i("huibo main", "right 1");
						// let the grid handle the move to the next day
						isEventConsumed = false;
					}
					
					// Every right press outside full screen leaves the channel list unfocusable
					// and the grid focused. A left press from the first day makes the list
					// focusable again.
					huiboListView.setFocusable(false);
					horizontalGrid.requestFocus();
					
				}
				
				break;

			case KeyEvent.KEYCODE_DPAD_CENTER:

				// While the seek box is up, the center key shows the progress bar and runs
				// progressRunnable on a new thread. Otherwise it toggles play and pause, showing
				// the pause overlay with the current progress text. Any exception from the player
				// is swallowed.
				if (screenMode.equals("full")) {
					
					if (seekBox.getVisibility() == View.VISIBLE) {
						if(player.isPreparing()){
						}
						
	                   progressBar.setVisibility(View.VISIBLE);
	                    new Thread(progressRunnable).start(); 
					} else {
						if(player.isPreparing()){
						}								
						try{
							mediaPlayer = player.getMediaPlayer();
							if (!mediaPlayer.isPlaying()){
								mediaPlayer.start();
								surfacePauseLayout.setVisibility(View.GONE);
							}
							else {
								mediaPlayer.pause();
								TextView pauseTime = (TextView)findViewById(R.id.pauseTime);
								pauseTime.setText(player.getProgressText());
								surfacePauseLayout.setVisibility(View.VISIBLE);
							}
						}catch(Exception e){
							
						}									                 	
					}	
					isEventConsumed = true;
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				// The surrounding content comes back on every back press in full screen. If the
				// seek box is showing, that press only hides it, and a further press restores the
				// small surface size and position and returns to "small".
				if (screenMode.equals("full")) {
					showContent();			
					if (seekBox.getVisibility() == View.VISIBLE) {
						seekBox.setVisibility(View.GONE);
					} else {
						surfacePauseLayout.setVisibility(View.GONE);
						seekBox.setVisibility(View.GONE);
						RelativeLayout.LayoutParams progressLp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						progressLp
								.leftMargin = (int) getResources()
								.getDimension(R.dimen.mainProgress_left);
						progressLp
								.topMargin = (int) getResources()
								.getDimension(R.dimen.mainProgress_top);
						progressBar
								.setLayoutParams(progressLp);
						// Both the view's holder and the cached holder get the small fixed size.
						surfaceView.getHolder()
								.setFixedSize(
										(int) getResources()
												.getDimension(R.dimen.surface_width),
										(int) getResources()
												.getDimension(R.dimen.surface_height));
						surfaceHolder.setFixedSize(
								(int) getResources()
										.getDimension(R.dimen.surface_width),
								(int) getResources()
										.getDimension(R.dimen.surface_height));
												
						RelativeLayout.LayoutParams surfaceLp = new RelativeLayout.LayoutParams(
								(int) getResources()
										.getDimension(R.dimen.surface_width),
								(int) getResources()
										.getDimension(R.dimen.surface_height));
						surfaceLp
								.leftMargin = (int) getResources()
								.getDimension(R.dimen.surface_left);
						surfaceLp
								.topMargin = (int) getResources()
								.getDimension(R.dimen.surface_top);
						surfaceView.setLayoutParams(surfaceLp);
						
						surfaceCoverLayout.setVisibility(View.VISIBLE);
						screenMode = "small";
					}
					isEventConsumed = true;
				} else if (screenMode.equals("small")) {
					System.out.println("small");
					tipText.setText("再按返回键退出");
					tipText.setVisibility(View.VISIBLE);

					screenMode = "quit";
					isEventConsumed = true;
				}
				break;
			}
		}
		
		// Returning true stops the event here. Otherwise it goes on to the normal dispatch.
		return isEventConsumed ? isEventConsumed : super.dispatchKeyEvent(event);
	}

	/**
	 * An empty content list sends a load-error message and stops. Otherwise the empty links and
	 * durations lists are passed to fetchChapters, and entries are later read from them in pairs.
	 * A returned duration of 0 sends a no-link message.
	 */
	final void loadPlayLinks() {
		if(contentRows.size() == 0) {
			uiHandler.sendEmptyMessageDelayed(MessageType.MSG_LOAD_ERR.ordinal(), 0);
			return;
		}

		try {

			int duration = 0;
			List links = new ArrayList();
			List durations = new ArrayList();

			// The channel row's index 1 holds its short name, and the content row's indexes 2 and
			// 3 are passed on. If either index is out of range, the lists stay empty, and the else
			// branch below reports that there is no link.
			if(channelIndex < channelItems.size() && contentIndex < contentRows.size()) {
				duration = parser.fetchChapters((String) ((ArrayList) channelItems.get(channelIndex)).get(1), (String) ((ArrayList) contentRows.get(contentIndex)).get(2), (String) ((ArrayList) contentRows.get(contentIndex)).get(3), links, durations);
 				if(0 == duration) {
 					uiHandler.sendEmptyMessageDelayed(MessageType.MSG_NO_PLAY_LINK.ordinal(), 0);
					return;
 				}
			}
			
			// Each playlist entry is a two-element list of link and duration string. The two lists
			// must be the same length, or get throws and the catch below only prints the
			// exception.
			ArrayList playlist = new ArrayList();
			for (int i = 0; i < links.size(); i ++) {
				List cur = new ArrayList();
				cur.add((String) links.get(i));
				cur.add((String) durations.get(i));
				playlist.add(cur);
			}

 			if(playlist.size() > 0) {
 				if(duration == 0) {
 					duration = playlist.size() * Integer.parseInt((String)((List)playlist.get(0)).get(1));
 				}
				// The controller stops and releases the player it is using itself when it takes the
				// new playlist, so only a player that it has already left is released here.
				if(null != mediaPlayer && mediaPlayer != player.getMediaPlayer()) {
					try {
						mediaPlayer.release();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				// The first call creates the controller and caches its MediaPlayer and
				// SurfaceHolder. Later calls hand the new playlist to that controller and cache
				// the player it then uses.
				if(!playerInitialized) {
					player = new PlaybackController(surfaceView, playlist, seekBar, duration, uiHandler, seekTimeText);
					mediaPlayer = player.getMediaPlayer();
					surfaceHolder = player.getSurfaceHolder();
					playerInitialized = true;
				} else {
					if(null != player) {
						player.setPlaylist(playlist, duration);
						mediaPlayer = player.getMediaPlayer();
					}
				}
			} else {
				uiHandler.sendEmptyMessageDelayed(MessageType.MSG_PROGRESS_GONE.ordinal(), 0);
				uiHandler.sendEmptyMessageDelayed(MessageType.MSG_NO_PLAY_LINK.ordinal(), 0);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears every existing row and then the outer list itself, so the same list object is reused.
	 * Then it fills the list again from the parser.
	 */
	final void refreshChannelList() {
		if (channelItems != null) {
			for (int i = 0; i < channelItems.size(); i++) {
				if(null != channelItems.get(i)) {
					((ArrayList) channelItems.get(i)).clear();
				}
			}
			channelItems.clear();
		} else {
			channelItems = new ArrayList();
		}

		// channelKeys and channelNames are read as parallel lists. The loop runs over the keys, so
		// the names list needs at least as many entries.
		List items = parser.channelKeys;					
		List title_items = parser.channelNames;
		
		for (int j = 0; j < parser.channelKeys.size(); j++) {
			ArrayList row = new ArrayList();
			row.add((String) title_items.get(j));
			String shortName = (String) items.get(j);
									
			// Each row holds the display name at index 0 and the key at index 1, and loadPlayLinks
			// reads index 1.
			row.add(shortName);
			
			channelItems.add(row);			
		}
	
		// A new adapter is built on each refresh, and MSG_DATA_INIT is queued right after it.
		channelAdapter = new HuiboAdapter(MainActivity.this,
				channelItems);
		uiHandler.sendEmptyMessageDelayed(
				MessageType.MSG_DATA_INIT.ordinal(),
				0);

	}

	/**
	 * Builds exactly one date group, because the outer loop runs once, with one item per day from
	 * getDayCount. getRecentDates must return at least that many entries.
	 */
	private void initGrid(){
		horizontalGrid = (HGridView) this.findViewById(R.id.h_list_view);
		String grid_title = "section";
		
		List dates = parser.getRecentDates();		
		
		for(int i=0;i<1;i++){
			DateGroup dateGroup = new DateGroup();
			dateGroup.items = new ArrayList();
			dateGroup.title = grid_title + i;
			
			for(int j=0;j < parser.getDayCount();j++){
				DateItem item = new DateItem();
				item.text = DateUtil.getDayText((String) dates.get(j));
				// substring(5) drops the first five characters of each date string.
				item.week = ((String) dates.get(j)).substring(5);
				dateGroup.items.add(item);
				dateGroup.count+=1;
				
			}				
		
			gridSections.add(dateGroup);
		}
		horizontalAdapter = new DateGridAdapter(this,gridSections);
		horizontalGrid.setAdapter(horizontalAdapter);
		// This activity listens for the grid's scroll, click and selection events, and the grid
		// takes initial focus.
		horizontalGrid.setOnScrollListener(this);
		horizontalGrid.setOnItemClickListener(this);
		horizontalGrid.setOnItemSelectedListener(this);
		horizontalGrid.requestFocus();
		
	}

	/**
	 * Mode 0 uses the full-size dimensions. Mode 1 hides the content and uses the 4:3 dimensions.
	 */
	private void toggleDisplayMode() {
		displayMode = (displayMode + 1) % 2;
		if (displayMode == 0) {
			// 全附视频展示
			int fullFixWidth = (int) getResources().getDimension(R.dimen.full_width);
			int fullFixHeight = (int) getResources().getDimension(R.dimen.full_height);
			surfaceView.getHolder().setFixedSize(fullFixWidth, fullFixHeight);
			surfaceHolder.setFixedSize(fullFixWidth, fullFixHeight);
			
			RelativeLayout.LayoutParams seekParams = new RelativeLayout.LayoutParams(fullFixWidth, fullFixHeight);
			surfaceView.setLayoutParams(seekParams);
		} else if (displayMode == 1) {
			// 原始比例全屏
			hideContent();
			// On a display wider than 960, the 4:3 surface is centred horizontally. For example, a
			// width of 1280 gives a left margin of (1280-960)/2 = 160. This branch leaves the
			// holders' fixed size as it is.
			if (screenWidth > 960) {
				RelativeLayout.LayoutParams surfaceLp = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.r4_3_width),(int)getResources().getDimension(R.dimen.r4_3_height));
				surfaceLp.leftMargin = (screenWidth - 960) / 2;
				surfaceLp.topMargin = 0;
				surfaceView.setLayoutParams(surfaceLp);

			} else {
				int scaleWidth = (int) getResources().getDimension(R.dimen.r4_3_width);
				int scaleHeight = (int) getResources().getDimension(R.dimen.r4_3_height);
				surfaceView.getHolder().setFixedSize(scaleWidth, scaleHeight);
				surfaceHolder.setFixedSize(scaleWidth, scaleHeight);
				
				RelativeLayout.LayoutParams seekParams = new RelativeLayout.LayoutParams(scaleWidth, scaleHeight);
				surfaceView.setLayoutParams(seekParams);
			}
		}
	}
	
	
	/**
	 * Counterpart of showContent. It hides everything except the video area and swaps in a
	 * different background.
	 */
	private void hideContent(){
		mainLayout.setBackgroundResource(R.drawable.gonebg);
		currentDateText.setVisibility(View.GONE);
		dateDayText.setVisibility(View.GONE);
		gridLayout.setVisibility(View.GONE);
		textLayout.setVisibility(View.GONE);
		leftBgLayout.setVisibility(View.GONE);
		cornerBgLayout.setVisibility(View.GONE);
		huiboListView.setVisibility(View.GONE);
		contentListView.setVisibility(View.GONE);
	}
	
	/**
	 * Restores every view that hideContent hid, together with the main background.
	 */
	private void showContent(){
		mainLayout.setBackgroundResource(R.drawable.main_bg);
		
		currentDateText.setVisibility(View.VISIBLE);
		dateDayText.setVisibility(View.VISIBLE);
		gridLayout.setVisibility(View.VISIBLE);
		textLayout.setVisibility(View.VISIBLE);
		leftBgLayout.setVisibility(View.VISIBLE);
		cornerBgLayout.setVisibility(View.VISIBLE);
		huiboListView.setVisibility(View.VISIBLE);
		contentListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns analytics debug output off and allows the update check on any network, not just Wi-Fi.
	 */
	public void checkUpdate() {
		MobclickAgent.setDebugMode(false);
		// umeng setting
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		Log.d("huibo main", "nothing selected");
	}

	/**
	 * Marks the clicked day in the grid adapter, makes it the selected day, and queues a message
	 * that hides the content. It then reloads for the current channel with the load flag false.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		 Log.d("huibo main", "click item is "+ position);		 
		 horizontalAdapter.setClickedPosition(position);
	     System.out.println(""+id+"---------------date click-------"+position);
	     selectedIndex = position;
	     uiHandler.sendEmptyMessageDelayed(MessageType.MSG_CONTENT_GONE.ordinal(), 0);
		 startLoading(channelIndex, false,selectedIndex);
	}
	
    /**
     * The field screenWidth set here from Display.getWidth is the one toggleDisplayMode reads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_main);
        
		windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
        huiboListView = (ListView) this
				.findViewById(R.id.huiboListView);
		contentListView = (ListView) this
				.findViewById(R.id.contentListView);
		mainLayout = (RelativeLayout) this.findViewById(R.id.main_layout);
		surfaceView = (SurfaceView) this
				.findViewById(R.id.surfaceView);
		tipText = (TextView) this.findViewById(R.id.mainTip);
		progressBar = (ProgressBar) this
				.findViewById(R.id.mainProgress);
		seekBar = (SeekBar) this.findViewById(R.id.mainSeek);
		loadTipText = (TextView) this.findViewById(R.id.loadTip);
		seekBox = (RelativeLayout) this
				.findViewById(R.id.mainSeekBox);
		noticeText = (TextView) this.findViewById(R.id.infoTip);
		currentDateText = (TextView) this.findViewById(R.id.txt_currDate);
		surfaceCoverLayout = (RelativeLayout) this
				.findViewById(R.id.surfaceCover);
		surfacePauseLayout = (RelativeLayout) this
				.findViewById(R.id.surfacePause);		
		huiboTitleText = (TextView)this.findViewById(R.id.huibo_c_tv);
		huiboItemText = (TextView)this.findViewById(R.id.huibo_c_item);
		seekTimeText = (TextView)this.findViewById(R.id.seekCTime);
		itemMap = new HashMap();
		metaMap = new HashMap();
		thumbnailMap = new HashMap();
		surfaceView.getHolder();
		progressBar.setVisibility(View.VISIBLE);
		dateDayText =(TextView) this.findViewById(R.id.Date_day);

		gridLayout =(RelativeLayout) this.findViewById(R.id.gridlayou);
		textLayout =(RelativeLayout) this.findViewById(R.id.textlayout);
		leftBgLayout =(RelativeLayout) this.findViewById(R.id.leftbgidlayout);
		cornerBgLayout =(RelativeLayout) this.findViewById(R.id.cornerbgidlayout);
		
		// Create a new Thread
		new Thread(loadRunnable).start();
		
		helper = new DbHelper(this);
		dataManager = new DataManager(this, helper);
    	// Runs after the parser is available, since the grid is built from its recent dates and
    	// day count.
    	initGrid();  
    	huiboListView.setOnItemSelectedListener(new ChannelSelectListener(this));
		huiboListView
				.setOnItemClickListener(new ChannelClickListener(this));
		contentListView
				.setOnItemClickListener(new ProgramItemClickListener(this));
		
		/*
		 * 应用升级
		 */
		checkUpdate();
	}

	/**
	 * super.onDestroy runs first, as the framework requires on every path. System.exit then ends
	 * the process. If release throws, for example before any player exists, finish() runs instead.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mediaPlayer.release();
			System.exit(0);
	
		} catch (Exception ex) {
			this.finish();
		}
	}
	
	/**
	 * Handles selection the same way as a click, but does not mark the grid adapter. Selecting the
	 * last day, the earliest one, also shows a toast. The item view must contain an ItemText view,
	 * or the logging cast fails.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		Log.d("huibo main", "item " + pos + " selected");
		Log.d("huibo main", "item:" + pos + " 's title is "
				+ ((TextView)view.findViewById(R.id.ItemText)).getText().toString());

		if (pos == (parser.getDayCount() - 1)) {
			// show a toast, say we have to touch right for more
			Toast.makeText(getApplicationContext(), "最早的一天 :)", Toast.LENGTH_SHORT)
					.show();
		}

		selectedIndex = pos;
		
		// the items are null here, so clear the screen
		uiHandler.sendEmptyMessageDelayed(
				MessageType.MSG_CONTENT_GONE.ordinal(), 0);
		startLoading(channelIndex, false, selectedIndex);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("---------------ddddddddddd-------" + event.getKeyCode());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("huibo main");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("huibo main");
		MobclickAgent.onResume(this);
	}

	/**
	 * As in onDestroy, super.onStop runs first, and a successful release ends the whole process
	 * whenever the activity stops.
	 */
	@Override
	public void onStop() {
		System.out.println("---------------ooooooooooooostop-------");
		super.onStop();
		try {
			mediaPlayer.release();
			System.exit(0);
	
		} catch (Exception ex) {
			this.finish();
		}

	}
}

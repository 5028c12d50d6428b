/*
 * Drives a landscape screen where an OpenGL renderer pages through four mouth views while a
 * background thread animates the visible one from the voice power level. createView builds the
 * layout, a fresh renderer with its delegate, and the share and navigation buttons. The delegate
 * supplies a mesh for each index and shows one locked image for any index but 0 until the
 * preferences report the staches unlocked. viewWillAppear starts voice recognition, requests an
 * active screen and starts the frame thread; viewWillDisappear undoes each of these, releases the
 * renderer and resets the index to 0.
 */
package com.solritia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvitec.framework.mvc.BriskViewManager;
import com.velvitec.framework.mvc.ViewController;
import com.velvitec.framework.widget.ActionButton;
import com.solritia.Container;
import com.solritia.brostache.R;
import com.solritia.controllers.VoiceRecognitionController;
import com.solritia.opengl.mesh.Group;
import com.solritia.opengl.mesh.Mesh;
import com.solritia.opengl.mesh.SimplePlane;
import com.solritia.opengl.renderer.OpenGLRenderer;
import com.solritia.opengl.renderer.OpenGLRendererDelegate;
import com.solritia.social.FacebookManager;
import com.solritia.social.FacebookManagerListener;
import com.solritia.social.TwitterManager;
import com.solritia.social.TwitterManagerListener;
import com.solritia.utils.FileUtils;

public class StacheController extends ViewController{
	/**
	 * Milliseconds the frame thread sleeps between updates, so the mouth frame is recomputed about
	 * 50 times a second.
	 */
	private static final int MOUTH_FRAME_UPDATE_INTERVAL = 20;
	/**
	 * Frames loaded for each unlocked mouth: createViewForIndex reads asset frames 0 to 7, and
	 * calculateMouthIndex clamps to the group's size minus one.
	 */
	private static final int MAX_MOUTH_FRAMES = 8;
	
	/**
	 * Index of the shown view. createView copies it into each new renderer, didScrollToIndex
	 * updates it, and viewWillDisappear resets it to 0 so the screen reopens on the first view.
	 */
	private int currentStache = 0;
	
	private FrameLayout mainLayout;
	private GLSurfaceView openGLMouthView;
	private FrameLayout overlaysLayout;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private ActionButton menuButton;
	private ActionButton facebookButton;
	private ActionButton twitterButton;
	private ActionButton sensivityButton;
	private ActionButton shareButton;
	private LinearLayout menuLayout;
	private LinearLayout facebookTwitterLayout;
	private WebView description;
	
	private FacebookManagerListener facebookManagerListener;
	private FacebookManager facebookManager;
	private TwitterManagerListener twitterManagerListener;
	private TwitterManager twitterManager;
	
	private Handler handler;
	
	private OpenGLRenderer renderer;
	
	/**
	 * Mesh the frame thread animates; only a Group of frames changes, so locked and stub planes
	 * stay still.
	 */
	private Mesh currentMouth;
	/**
	 * Shared by startMouthUpdatingTimer and stopMouthUpdatingTimer: the flag keeps the loop
	 * running, and the reference lets stop interrupt the thread.
	 */
	private Thread updatingMouthThread;
	private boolean isUpdatingMouth;
	
	public StacheController(Activity activity, int rootViewId, BriskViewManager viewManager) {
		super(activity, rootViewId, viewManager);
	}
	
	@Override
	public void initializeController() {

	}
	
    /**
     * Builds the asset name from the view index and, as createViewForIndex passes it, a frame
     * number, both zero-padded to two digits; index 2 with frame 5 gives mouth_02_index_05.png.
     */
    private String getFileForMouth(int index, int framesCount){
    	return String.format("mouth_%02d_index_%02d.png",index,framesCount);				
    }
    
	@Override
	protected View createView() {
		// Releases any renderer left from an earlier view, so its surface, delegate and resources
		// are freed before a new one replaces it.
		releaseRenderer();
		facebookManager = Container.getInstance().getFacebookManager();
		facebookManagerListener = createFacebookManagerListener();
		twitterManager = Container.getInstance().getTwitterManager();
		twitterManagerListener = createTwitterManagerListener();
		// Handler bound to the thread that calls createView; renderer callbacks and the Twitter
		// authorization result queue their view work on it.
		handler = new Handler();
		
		mainLayout = (FrameLayout)getViewManager().inflateView(R.layout.choose_stache);
		
		//creating opengl view
		renderer = new OpenGLRenderer();
		openGLMouthView = new GLSurfaceView(getActivity());
		openGLMouthView.setRenderer(renderer);
		renderer.setSurfaceView(openGLMouthView);
		renderer.setDelegate(createRendererDelegate());
		// The new renderer starts on the stache that was showing, so a rebuilt view keeps the
		// user's choice.
		renderer.setCurrentIndex(currentStache);
		
		// The surface view is attached later through the handler queue and is first removed from
		// any earlier parent, because a view can have only one parent; index 0 places it beneath
		// the inflated overlays.
		handler.post(new Runnable() {
			@Override
			public void run() {
				FrameLayout parent = (FrameLayout)openGLMouthView.getParent();
				if(parent!=null){
					parent.removeView(openGLMouthView);
				}
				mainLayout.addView(openGLMouthView,0,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));				
			}
		});
		System.gc();
		
		leftArrow = (ImageView)mainLayout.findViewById(R.id.arrow_left);
		rightArrow = (ImageView)mainLayout.findViewById(R.id.arrow_right);
		overlaysLayout = (FrameLayout)mainLayout.findViewById(R.id.overlays_layout);
		menuLayout = (LinearLayout)mainLayout.findViewById(R.id.menu_layout);
		// Both menus start hidden, and showMenu picks which one to reveal when the overlays
		// appear.
		menuLayout.setVisibility(View.INVISIBLE);
		facebookTwitterLayout = (LinearLayout)mainLayout.findViewById(R.id.facebook_twitter_layout);
		facebookTwitterLayout.setVisibility(View.INVISIBLE);
		
		menuButton = (ActionButton)mainLayout.findViewById(R.id.menu_button);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getViewManager().popView();
			}
		});
		
		sensivityButton = (ActionButton)mainLayout.findViewById(R.id.sensivity_button);
		sensivityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Container.getInstance().
					getSensivityCalibrationViewController().
					popToRootAndSetContentView();
			}
		});
		
		shareButton = (ActionButton)mainLayout.findViewById(R.id.share_button);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Container.getInstance()
					.getShareViewController()
					.popToRootAndSetContentView();
			}
		});
		
		facebookButton = (ActionButton)mainLayout.findViewById(R.id.facebook_button);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing either share button unlocks the staches before the connection or
				// authorization is checked.
				if(!Container.getInstance().getPreferences().isUnlocked()){
					Container.getInstance().getPreferences().unlockStaches();
				}				
				if(Container.getInstance().getConnectionController().isConnectionAvailable()){
					// When not authorized, only authorize runs here; onAuthorizationComplete in
					// the listener then sends the post.
					if(!facebookManager.isAuthorized()){
						facebookManager.authorize();
					}else{
						Bundle params = new Bundle();
						params.putString("message", getActivity().getResources().getString(R.string.facebook_placeholder_text));
						params.putString("name", "Get Mustache Mouth");
						params.putString("link", "http://share.example/app?ref=nf");
						
						facebookManager.post(params);
					}
				}else{
					// With no connection, a cancelable warning dialog appears and nothing is
					// posted.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.warning).setMessage(R.string.no_connection)
					        .setCancelable(true)
					        .setNeutralButton(R.string.ok_text, new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int id) {
					            	dialog.dismiss();
					            }
					        });
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
		
		twitterButton = (ActionButton)mainLayout.findViewById(R.id.twitter_button);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Container.getInstance().getPreferences().isUnlocked()){
					Container.getInstance().getPreferences().unlockStaches();
				}								
				if(Container.getInstance().getConnectionController().isConnectionAvailable()){
					if(!twitterManager.isAuthorized()){
						twitterManager.authorize();
					}else{
						twitterManager.post(" #brostache http://link.example/stache",getActivity().getResources().getString(R.string.facebook_placeholder_text));
					}
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.warning).setMessage(R.string.no_connection)
					        .setCancelable(true)
					        .setNeutralButton(R.string.ok_text, new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int id) {
					            	dialog.dismiss();
					            }
					        });
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
		
		description = (WebView)mainLayout.findViewById(R.id.description);
		// The WebView sits over the GL surface, so its background is set to colour 0, which is
		// fully transparent, before the HTML asset is loaded.
		description.setBackgroundColor(0);
		String moreText = FileUtils.getFileFromAssets(getActivity(), "htmls/choose_locked_stache.html");
		description.loadData(moreText, "text/html","utf-8");
		
		mainLayout.setTag("STACHE VIEW");
		
		return mainLayout;
	}
		
	private void showOrHideOverlays(){		
		// GONE also counts as hidden, so both hidden states lead to showOverlays.
		if(overlaysLayout.getVisibility()==View.INVISIBLE || overlaysLayout.getVisibility()==View.GONE ){
			showOverlays();
		}else{
			hideOverlays();
		}
	}
	
	private void showOverlays(){		
		// Showing the overlays also refreshes which menu and which arrows suit the current index.
		overlaysLayout.setVisibility(View.VISIBLE);
		showMenu();
		showArrows();
	}
	
	private void hideOverlays(){
		overlaysLayout.setVisibility(View.INVISIBLE);
	}
	
	private boolean isOverlaysVisible(){
		return overlaysLayout.getVisibility()==View.VISIBLE;
	}
	
	private void showMenu(){
		boolean currentViewFirst = renderer.currentIndex()==0;
		boolean appUnlocked = Container.getInstance().getPreferences().isUnlocked();
		
		// On a locked view (any index but 0 while the app is locked), the Facebook and Twitter
		// buttons replace the menu, because pressing either of them unlocks the staches.
		if(!currentViewFirst && !appUnlocked){
			menuLayout.setVisibility(View.INVISIBLE);
			facebookTwitterLayout.setVisibility(View.VISIBLE);
		}else{
			menuLayout.setVisibility(View.VISIBLE);
			facebookTwitterLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showArrows(){
		// The left arrow hides on the first view, and the right arrow hides on index 3, the last
		// of the four views that countOfViews reports.
		if(renderer.currentIndex()>0){			
			leftArrow.setVisibility(View.VISIBLE);
		}else{			
			leftArrow.setVisibility(View.INVISIBLE);
		}
		
		if(renderer.currentIndex() < 3){			
			rightArrow.setVisibility(View.VISIBLE);
		}else{			
			rightArrow.setVisibility(View.INVISIBLE);
		}
	}
	
	private OpenGLRendererDelegate createRendererDelegate(){	
		return new OpenGLRendererDelegate(){

			@Override
			public int countOfViews() {
				// Fixed view count; showArrows and the lock rules assume indexes 0 to 3.
				return 4;
			}

			@Override
			public void didScrollToIndex(final int index) {
				// The mesh and index update at once, but the overlay change is queued on the
				// handler because it touches views. Overlays stay open if they were already open,
				// and a locked view forces them open so its share buttons show.
				currentMouth = renderer.viewForIndex(index);
				currentStache = index;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(isOverlaysVisible() || !isViewUnlocked(index)){
							showOverlays();
						}
					}
				});
			}

			@Override
			public void didLoadView() {
				// After the renderer loads, animation starts with the mesh for the first view.
				currentMouth = renderer.viewForIndex(0);
			}

			@Override
			public void didClickView() {
				// A tap toggles the overlays only on unlocked views, so tapping cannot hide the
				// overlays of a locked view.
				if(isViewUnlocked(renderer.currentIndex())){
					showOrHideOverlays();
				}
			}

			@Override
			public Mesh viewForIndex(int index) {
				Mesh result;
				// A full mesh of eight frames is built for index 0 or when unlocked; otherwise the
				// view gets the single locked placeholder.
				if(!Container.getInstance().getPreferences().isUnlocked() && index!=0){
					result = createLockedViewForIndex(index);
				}else{
					result = createViewForIndex(index);
				}
				return result;
			}

			@Override
			public Mesh stubViewForIndex(int index) {
				Mesh result;
				// Same lock rule, but an unlocked view gets only its first frame as a single
				// lighter plane.
				if(!Container.getInstance().getPreferences().isUnlocked() && index!=0){
					result = createLockedViewForIndex(index);
				}else{
					result = createStubViewForIndex(index);
				}
				return result;
			}			
		};
	}
	
	private FacebookManagerListener createFacebookManagerListener(){
		return new FacebookManagerListener() {
			
			@Override
			public void onPostFailed() {
			}
			
			@Override
			public void onPostComplete() {
				// The unlocked screen appears only after the first successful post; the flag is
				// set before navigating so later posts skip it.
				if(!Container.getInstance().getPreferences().isStachesUnlockScreenShown()){
					Container.getInstance().getPreferences().setStachesUnlockScreenShown();
					Container.getInstance().
						getStachesUnlockedViewController().setActivityContentView();
				}
			}
			
			@Override
			public void onAuthorizationFailed() {
			}
			
			@Override
			public void onAuthorizationComplete() {
				// Posts as soon as authorization finishes, so a button press on an unauthorized
				// manager still ends in a post.
				Bundle params = new Bundle();
				params.putString("message", getActivity().getResources().getString(R.string.facebook_placeholder_text));
				params.putString("name", "Get Mustache Mouth");
				params.putString("link", "http://share.example/app?ref=nf");
				facebookManager.post(params);
			}
		};
	}
	
	private TwitterManagerListener createTwitterManagerListener(){
		return new TwitterManagerListener() {
			
			@Override
			public void onPostFailed() {
			}
			
			@Override
			public void onPostComplete() {
				if(!Container.getInstance().getPreferences().isStachesUnlockScreenShown()){
					Container.getInstance()
						.getPreferences().setStachesUnlockScreenShown();
					Container.getInstance()
						.getStachesUnlockedViewController().setActivityContentView();
				}
			}
			
			@Override
			public void onAuthorizationFailed() {
			}
			
			@Override
			public void onAuthorizationComplete() {
				// The Twitter post is queued on the handler instead of running inside the
				// callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						twitterManager.post(" #brostache http://link.example/stache",getActivity().getResources().getString(R.string.facebook_placeholder_text));
					}
				});
			}

		};
	}
	
	@Override
	public void setActivityContentView() {
		// The view is rebuilt on every display, as shouldBeRecreatedEachTimeOnScreen returns true,
		// which gives a fresh renderer before the base class sets the content view.
		recreateView();
		System.gc();
		super.setActivityContentView();
	}
		
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch passed to this listener.
		return true;
	}
	
	@Override
	public boolean shouldBeRecreatedEachTimeOnScreen() {
		return true;
	}
	
	@Override
	public void viewWillDisappear(View theView) {
		super.viewWillDisappear(theView);
		// Mirrors viewWillAppear: the renderer, voice recognition, active-screen request and frame
		// thread all stop here.
		releaseRenderer();
		Container.getInstance()
			.getVoiceRecognitionController()
			.stopVoiceRecognizing();
		Container.getInstance()
			.getPowerManager()
			.releaseActiveScreen();
		stopMouthUpdatingTimer();
		currentStache = 0;
	}
	
	@Override
	public void viewWillAppear(View theView) {
		super.viewWillAppear(theView);
		requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Container.getInstance()
			.getVoiceRecognitionController()
			.startVoiceRecognizing();
		Container.getInstance()
			.getPowerManager()
			.requestActiveScreen();
		startMouthUpdatingTimer();
		
		// The listeners are reattached on each appearance, so the managers taken from the
		// Container report to this controller's callbacks.
		facebookManager.setFacebookManagerListener(facebookManagerListener);
		twitterManager.setTwitterManagerListener(twitterManagerListener);
		
		// Forces a layout pass and a frame, so the surface draws the current view.
		openGLMouthView.requestLayout();
		openGLMouthView.requestRender();
		
	}
	
	@Override
	public void viewWillRecreate(View theView) {
		super.viewWillRecreate(theView);
		releaseRenderer();
	}
	
	@Override
	public void viewDidRecreate(View theView) {
		super.viewDidRecreate(theView);
	}
	/**
	 * Detaches the surface view and the delegate before releasing resources, then nulls the field
	 * so a second call does nothing.
	 */
	private void releaseRenderer(){
		if(renderer!=null){
			renderer.setSurfaceView(null);
			renderer.setDelegate(null);
			renderer.releaseResources();
			renderer=null;
			System.gc();
		}		
	}
	
	/**
	 * Index 0 is always available; every other index needs the unlocked preference.
	 */
	private boolean isViewUnlocked(int index){
		return index==0 
				|| Container.getInstance()
					.getPreferences()
					.isUnlocked();
	}
	
	private Mesh createViewForIndex(int index) {
		// Frames are added in order, so the Group index chosen by calculateMouthIndex picks a
		// frame by power level.
		Group result = new Group();
		for(int i=0;i < MAX_MOUTH_FRAMES;i++){
			SimplePlane plane = new SimplePlane();
			String fileFormat = getFileForMouth(index, i);
			Bitmap bitmap = FileUtils.getBitmapFromAssets(getActivity(),fileFormat);
			plane.loadBitmap(bitmap);
			result.add(plane);
		}
		return result;
	}
	
	private Mesh createStubViewForIndex(int index) {
		SimplePlane result = new SimplePlane();
		String fileFormat = getFileForMouth(index, 0);
		Bitmap bitmap = FileUtils.getBitmapFromAssets(getActivity(),fileFormat);
		result.loadBitmap(bitmap);
		return result;
	}
	
	private Mesh createLockedViewForIndex(int index) {
		// Every locked index shares the same image, and the index argument is not used.
		SimplePlane result = new SimplePlane();
		Bitmap bitmap = FileUtils.getBitmapFromAssets(getActivity(),"locked_stache.png");
		result.loadBitmap(bitmap);
		return result;
	}
	
	/**
	 * Maps the power level onto a frame index: below 60 gives 0; with size 8 and power 80 the
	 * result is 8 * (20 / 40) = 4, and from 95 up the last frame, 7.
	 */
	private int calculateMouthIndex(int size){
		int result = 0;
		double currentPower = VoiceRecognitionController.currentPowerLevel;
		double minAmplitude = 60;
		double maxAmplitude = 100;		
		if(currentPower < minAmplitude){
			result = 0;
		}else{			
			result = Math.min(size - 1, (int)(size*((currentPower - minAmplitude)/(maxAmplitude - minAmplitude))));
		}		
		return result;
	}
	
	private void updateCurrentMouth(){
		// Only a Group has frames; with a null mesh or a single plane, each tick does nothing.
		if(currentMouth!=null && currentMouth instanceof Group){
			Group currentMouthFrames = (Group)currentMouth;
			int newIndex = calculateMouthIndex(currentMouthFrames.size());
			currentMouthFrames.setCurrentIndex(newIndex);
		}
	}
	
	private void startMouthUpdatingTimer(){
		isUpdatingMouth = true;
		// Each start makes a new thread that repeats updateCurrentMouth and a sleep of
		// MOUTH_FRAME_UPDATE_INTERVAL until the flag clears.
		updatingMouthThread = new Thread(){
			@Override
			public void run() {
				while(isUpdatingMouth){
					updateCurrentMouth();
					try {
						Thread.sleep(MOUTH_FRAME_UPDATE_INTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Only stopMouthUpdatingTimer interrupts, and a quick restart may have set
						// the flag again for the next thread.
						return;
					}
				}
			}
		};
		updatingMouthThread.start();
	}
	
	/**
	 * Clearing the flag ends the loop; the interrupt ends the thread at its sleep without waiting
	 * out the interval, even when a quick restart has set the flag again.
	 */
	private void stopMouthUpdatingTimer(){
		isUpdatingMouth = false;
		if(updatingMouthThread!=null){
			updatingMouthThread.interrupt();
			updatingMouthThread = null;
		}
	}
}

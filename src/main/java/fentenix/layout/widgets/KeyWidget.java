package fentenix.layout.widgets;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import fentenix.core.PushState;
import fentenix.graphics.controls.BasicElement;
import fentenix.keyboard.Key;
import fentenix.keyboard.Keyboard;
import fentenix.locales.Localization;
import fentenix.logging.Log;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "uiKeyWidget", strict = false)
public class KeyWidget extends Widget {
	@ElementList(name = "keys", required = false)
	private List<Key> keys;
	@Element(name = "toggle", required = false)
	private Boolean toggle = false;
	@Element(name = "autoFire", required = false)
	private Boolean autoFire = toggle;
	@ElementList(name = "secondKeys", required = false)
	private List<Integer> secondKeys;
	@Element(name = "multiTapTimeout", required = false)
	private Integer multiTapTimeout;
	@Element(name = "autoFireTimeout", required = false)
	private Integer autoFireTimeout;
	
	private int keyIndex;
	public int sessionIndexMultitap = 0; // onMultiTap(int sessionIndex) only performs its job if timerStarted == true and the sessionIndex is equal to sessionIndexMultitap 
	public int sessionIndexAutofire = 0; // onAutoFire(int sessionIndex) only performs its job if autoFireStarted == true and the sessionIndex is equal to sessionIndexAutofire 
	public boolean isToggleAble = false;
	public boolean isToggled = false;
	public boolean isAutoFireAble = false;
	private int multiTapDelay;
	private int autoFireDelay;
	private boolean autoFireStarted = false;
	private boolean multiTap = false;
	private List<Key> active_keys = null;
	private boolean timerStarted = false;
	private int tapMaxCount;

	public int[] secondKey;
	/**
	 * One static handler serves all widgets. what -1 goes to onMultiTap and -2 to onAutoFire. arg1
	 * carries the session index, so stale messages are ignored.
	 */
	private static Handler signal = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:				
				((KeyWidget) msg.obj).onMultiTap(msg.arg1); 				
				break;
			
			case -2:				
				((KeyWidget) msg.obj).onAutoFire(msg.arg1); 				
				break;
			}
		}
	};

	public KeyWidget() {
		super();
	}

	public KeyWidget(float x, float y, int width, int height, String name) {
		super(x, y, width, height, Localization.getString(name));
		setType(WidgetType.key);
	}

	@Override
	public void initialize() {
		super.initialize();
		
		// A new widget gets two empty design keys. copyTo relies on slots 0 and 1 existing.
		if (keys == null) {
			keys = new ArrayList<Key>();
			keys.add(new Key());
			keys.add(new Key());
		}
		setActiveKeys();
		if (multiTapTimeout != null)
			multiTapDelay = multiTapTimeout;
		if (autoFireTimeout != null)
			autoFireDelay = autoFireTimeout;
		// A null flag, meaning the element was omitted, counts as off.
		isToggleAble = toggle != null && toggle ? true : false;		
		isToggled = false;
		isAutoFireAble = autoFire != null && autoFire ? true : false;
	}

	public void sendKeyDownUp(int keyIndex) {
		// keyIndex points into active_keys. secondKey is indexed by k.tag, the design slot.
		Key k = keyIndex > -1 && active_keys.size() > 0 ? active_keys.get(keyIndex) : null;

		if (k != null) {
			setPushState(PushState.down);
			
			Keyboard.sendDownUpEvent(k.getKeyCode(), k.isCtrl(), k.isAlt(), k.isShift());
			// extend by additional secondary key
			if (secondKey != null && secondKey[k.tag] > -1)
				Keyboard.sendDownUpEvent(secondKey[k.tag], k.isCtrl(), k.isAlt(), k.isShift());

			setPushState(PushState.up);
		}

	}

	public void sendKeyDown(int keyIndex) {

		Key k = keyIndex > -1 && active_keys.size() > 0 ? active_keys.get(keyIndex) : null;

		if (k != null) {
			Keyboard.sendEvent(k.getKeyCode(), true, k.isCtrl(), k.isAlt(), k.isShift());
			// extend by additional secondary key
			if (secondKey != null && secondKey[k.tag] > -1)
				Keyboard.sendEvent(secondKey[k.tag], true, k.isCtrl(), k.isAlt(), k.isShift());

			setPushState(PushState.down);
		}

	}

	public void sendKeyUp(int keyIndex) {

		Key k = keyIndex > -1 && active_keys.size() > 0 ? active_keys.get(keyIndex) : null;

		if (k != null) {
			Keyboard.sendEvent(k.getKeyCode(), false, k.isCtrl(), k.isAlt(), k.isShift());
			// extend by additional secondary key
			if (secondKey != null && secondKey[k.tag] > -1)
				Keyboard.sendEvent(secondKey[k.tag], false, k.isCtrl(), k.isAlt(), k.isShift());

			setPushState(PushState.up);
		}

	}
	
	private void startTimer(){
		// mark it as started
		timerStarted = true;
		
		// change session index so that older sessions will not finish performing their work
		sessionIndexMultitap++;
		// The session index wraps within 0..99, for example 99 -> 100 -> 0.
		if (sessionIndexMultitap == 100)
			sessionIndexMultitap = 0;
	}
	
	public void endTimer(){
		timerStarted = false;
		
	}
	
	public boolean isTimerStarted(){
		return timerStarted;
	}

	public void onAutoFire(int sessionIndex){
		if (sessionIndex != this.sessionIndexAutofire)
			return;
		
		if (autoFireStarted){ // keeps repeating until autoFireStarted is cleared		
			Key currentKey = getCurrentKey();
			
			// send down events
			sendFirstKey(currentKey, true);
			sendSecondKey(currentKey, true);
			// send same up events
			sendFirstKey(currentKey, false);
			sendSecondKey(currentKey, false);		
			
			// do the signal call again
			Message m = signal.obtainMessage( -2 );
			m.arg1 = sessionIndexAutofire;
			m.obj = this;
			signal.sendMessageDelayed( m, getAutoFireDelay() );
		}
	}
	
	public void onMultiTap(int sessionIndex){		
		// Ignored when a newer session started or the max-tap path already ended the timer.
		if (sessionIndex != this.sessionIndexMultitap || !isTimerStarted())
			return;
		
		
		endTimer();
		
		Key currentKey = getCurrentKey();
		if (currentKey == null) // unknown key (actually, it should exist, if not, some bad thing happened)
			return;
		
		// send down events
		sendFirstKey(currentKey, true);
		sendSecondKey(currentKey, true);			
				
		if (this.getPushState() == PushState.up){// touch_up called before the last tap
			if (isToggleAble && !isToggled){ // was not proper toggled in finger down yet
				isToggled = true; // do it now
				return;
				
			}else{
				sendFirstKey(currentKey, false); // release the key so that when user quickly press and release it, that multiple clicks will be done
				sendSecondKey(currentKey, false);
				if (isToggleAble)
					isToggled = false;
				autoFireStarted = false;
			}
		}else{
			if (isAutoFireAble)
				startAutoFire(currentKey);	
		}
	}
	
	
	private void sendFirstKey(Key currentKey, boolean down){
		Keyboard.sendEvent(currentKey.getKeyCode(), down, currentKey.isCtrl(), currentKey.isAlt(), currentKey.isShift());
	}
	
	private void sendSecondKey(Key currentKey, boolean down){
		if (secondKey != null) {
			if (secondKey[currentKey.tag] > -1)
				Keyboard.sendEvent(secondKey[currentKey.tag], down, currentKey.isCtrl(), currentKey.isAlt(), currentKey.isShift());
		}		
	}
	
	private void doKeyDown(){
		Key currentKey = getCurrentKey();
		if (currentKey == null)
			return;
		
		sendFirstKey(currentKey, true);
		sendSecondKey(currentKey, true);

		if (isAutoFireAble)			
			startAutoFire(currentKey);
	}
	
	private void doKeyUp(){		
		if (autoFireStarted)
			return;		
		
		Key currentKey = getCurrentKey();
		if (currentKey == null)
			return;
		
		sendFirstKey(currentKey, false);
		sendSecondKey(currentKey, false);		
	}	
	
	
	/**
	 * Releases the key, then the handler repeats down+up every getAutoFireDelay() ms until
	 * autoFireStarted is cleared on touch up.
	 */
	private void startAutoFire(Key currentKey){
		startAutoFireSession();
		autoFireStarted = true;	
		
		// start autofire loop
		sendFirstKey(currentKey, false);
		sendSecondKey(currentKey, false);		
		
		Message m = signal.obtainMessage( -2 );		
		m.arg1 = sessionIndexAutofire;
		m.obj = this;
		signal.sendMessageDelayed( m, getAutoFireDelay() );		
	}
	
	private void startAutoFireSession(){
		// change session index so that older sessions will not finish performing their work
		sessionIndexAutofire++;
		if (sessionIndexAutofire == 100)
			sessionIndexAutofire = 0;
	}
	
	@Override
	public boolean onTouchDown(int pointerID, int pointerIndex, MotionEvent event) {
		super.onTouchDown(pointerID, pointerIndex, event);
		if (Log.DEBUG)
			Log.log("keyTouchDown");

		// A toggled key ignores presses. The following touch up releases it.
		if (isToggleAble && isToggled)
			return true;

		// The first tap starts the timer at keyIndex 0. With 2 active keys tapMaxCount is 2, so
		// the second tap reaches index 1 and sends at once instead of waiting for the timer.
		if (multiTap) {
			if (!timerStarted){                           
				// start timer
				startTimer();						
				keyIndex = 0;
				
				Message m = signal.obtainMessage( -1 );
				m.arg1 = sessionIndexMultitap;
				m.obj = this;
				signal.sendMessageDelayed( m, getMultiTapDelay() ); 
			}else{
				keyIndex++;		
				// if widget reaches the max tap count we want to perform the key action (send down event) immediately and not wait for onMultiTap (to save time)
				
				if (keyIndex == tapMaxCount-1){					
					endTimer();
					
					doKeyDown();
				}
			}
		} else {
			// no multitap
			doKeyDown();
		}

		return true;
	}

	@Override
	public void onTouchUp(int pointerID, int pointerIndex, MotionEvent event) {
		super.onTouchUp(pointerID, pointerIndex, event);
		
		if (getPushState() != PushState.up)
			return;
		
		if (multiTap && timerStarted) {// we are in the multiTapDelay time frame
			if (keyIndex == tapMaxCount-1){ // tapped the key more than once, and gained the max key index
				// check toggle state when event touch down and up is performed before the timer has run for multiTapDelay
				if (isToggleAble && !isToggled){ // was not proper toggled in finger down yet
					isToggled = true;
					return;
					
				}else{
			
					doKeyUp();
					
					if (isToggleAble)					
						isToggled = false;
					
				}
			}			
		} else {
			// check toggle state when event touch down and up is performed before the timer has run for multiTapDelay
			if (isToggleAble && !isToggled){ // was not proper toggled in finger down yet
				isToggled = true;
				return;
				
			}else{
				// not multiTap or touch up + down  was less than multiTapDelay (event is not in timerflag: running)
				doKeyUp();			
					
				if (isAutoFireAble){
					autoFireStarted = false; // auto fire loop will be canceled at the end of the current run cycle
				}
				
				if (isToggleAble)					
					isToggled = false;
			}
		}
	}

	public void setActiveKeys() {
		if (active_keys != null)
			active_keys.clear();
		else
			active_keys = new ArrayList<Key>();
		
		multiTap = false;

		// i ends as the active key count minus one. Without multi-tap keyIndex is 0 for the single
		// key, or -1 when none, which makes getCurrentKey return null.
		int i = -1;
		for (Key k : keys) {
			if (k.isEnabled() && k.getKeyCode() > -1) {
				addKey(k);				
				i++;
				k.tag = keys.indexOf(k);
			}
		}
		
		keyIndex = multiTap ? 0 : i;
		

		// Secondary keys apply only when exactly two are stored.
		if (secondKeys != null && secondKeys.size() == 2) {
			if (secondKey == null)
				secondKey = new int[2];

			secondKey[0] = secondKeys.get(0);
			secondKey[1] = secondKeys.get(1);
		} else
			secondKey = null;
	}

	private void addKey(Key k) {
		if (active_keys == null)
			active_keys = new ArrayList<Key>();
		
		active_keys.add(k);

		if (active_keys.size() > 1) { // more than one key assigned
			multiTap = true;
			tapMaxCount = active_keys.size();
		}
	}

	public Key getKey(int index) {
		return active_keys.get(index);
	}

	public Key getDesignKey(int index) {
		return keys.get(index);
	}

	public int getDesignSecondKey(int index) {
		return secondKeys == null ? -1 : secondKeys.get(index);
	}

	public void setDesignSecondKeys(int key1, int key2) {
		// Both unset stores null, so nothing is serialized.
		if (key1 == -1 && key2 == -1) {
			secondKeys = null;
			return;
		}

		if (secondKeys == null)
			secondKeys = new LinkedList<Integer>();
		else
			secondKeys.clear();

		secondKeys.add(key1);
		secondKeys.add(key2);
	}

	public Key getCurrentKey() {
		return keyIndex == -1 ? null : active_keys.get(keyIndex);
	}

	/**
	 * Sets the tap delay [in ms]  
	 */
	public void setMultiTapDelay(int delay) {
		this.multiTapDelay = delay;
		// The default of 500 is stored as null, so it is left out of the XML. The getter maps null
		// back to 500.
		this.multiTapTimeout = delay == 500 ? null : delay;
		
	}

	/**
	 * Gets the delay between taps in milliseconds
	 */
	public int getMultiTapDelay() {
		return this.multiTapTimeout == null ? 500 : multiTapDelay;
		
	}
	
	public void setAutoFireDelay(int delay){
		autoFireDelay = delay;
		// The same as multi-tap, with a default of 250.
		autoFireTimeout = delay == 250 ? null : delay;
	}
	
	public int getAutoFireDelay(){
		return autoFireTimeout == null ? 250 : autoFireDelay;		
	}

	public boolean isAutoFire() {
		return autoFire != null && autoFire ? true : false;
	}

	public void setToggle(boolean toogle) {
		// false is stored as null so the element is omitted.
		this.toggle = toogle == false ? null : true;
		this.isToggleAble = toogle;
	}
	
	public void setAutoFire(boolean autoFire) {
		this.autoFire = autoFire == false ? null : true;
		this.isAutoFireAble = autoFire;
	}

	public boolean isToggle() {
		return toggle != null && toggle ? true : false;
	}

	public int getKeyIndex() {
		return keyIndex;
	}
	
	@Override
	public void copyTo(BasicElement to, boolean deep) {
		super.copyTo(to, deep);
		
		KeyWidget kw = (KeyWidget)to;
		kw.multiTapTimeout = multiTapTimeout;
		kw.toggle = toggle;
		kw.autoFire = autoFire;
		kw.autoFireTimeout = autoFireTimeout;
		// copy keys instead of assigning simply the collection
		keys.get(0).copyTo(kw.keys.get(0));
		keys.get(1).copyTo(kw.keys.get(1));
		
		kw.setDesignSecondKeys(getDesignSecondKey(0), getDesignSecondKey(1));		
	}
	
	
}

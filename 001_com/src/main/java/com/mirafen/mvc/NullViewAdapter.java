/*
 * Implements ViewComponent with no window behind it. Void overrides have empty bodies, and the
 * others return a fixed zero, false, null or empty Dimension, except the two locale getters, which
 * return LocaleUtil defaults. Input state, painting, layout, cursors and listener calls can
 * therefore be made on it without effect.
 */
package com.mirafen.mvc;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.Icon;
import com.mirafen.paint.SizedRect;
import com.mirafen.paint.Transform2D;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.LocaleUtil;
import com.mirafen.util.LocalizedResources;
import app.controls.ModelView;

import java.awt.Dialog;
import java.awt.Dimension;

public class NullViewAdapter extends ViewComponent
	{
	public NullViewAdapter()
		{		
		}

	@Override
	public void checkController()
		{
		}
	
		@Override
		public void beginDrag(Mouser pMt) 
		{
		}
	
		@Override
		public void getBounds(SizedRect bounds) {
		}

		/**
		 * A new zero-size Dimension is returned on each call, not null, so callers can read its
		 * width and height directly.
		 */
		@Override
		public Dimension getPreferredSize() {
			return new Dimension();
		}
	
		/**
		 * No AWT component is returned, so there is nothing to attach mouse listeners to.
		 */
		@Override
		public java.awt.Component getMouseComponent() 
		{
		return null;
		}
	
		@Override
		public int getMouseButton() 
		{
		return 0;
		}
	
		/**
		 * Every mouse coordinate, window or screen, reads as 0, and the button reads as 0.
		 */
		@Override
		public int getMouseX() 
		{
		return 0;
		}
	
		@Override
		public int getMouseY() 
		{
		return 0;
		}

		@Override
		public int getScreenMouseX() 
		{
		return 0;
		}
	
		@Override
		public int getScreenMouseY() 
		{
		return 0;
		}
		
		@Override
		public boolean isMouseClick() 
		{		
		return false;
		}
	
	
		@Override
		public int getTextHeight(Font font) {
			return 0;
		}

		@Override
		public int getWidth() {
			return 0;
		}
		
		@Override
		public int getHeight() {
			return 0;
		}

	
		/**
		 * Modifier keys, scroll lock, mouse down, focus, active, displayable and showing all
		 * report false.
		 */
		@Override
		public boolean isAltDown() 
		{
		return false;
		}
		
		
		@Override
		public boolean isControlDown() 
		{
		return false;
		}
	
		@Override
		public boolean isScrollLock() 
		{
		return false;
		}
	
	
		@Override
		public boolean isShiftDown() 
		{
		return false;
		}
	
		@Override
		public boolean isMouseDown() 
		{
		return false;
		}
	
		@Override
		public boolean isFocus() 
		{
		return false;
		}
	
		@Override
		public boolean isActive() {
			return false;
		}

		@Override
		public boolean isDisplayable() 
		{
		return false;
		}
		
		/**
		 * No device context is returned, and release ignores whatever it is given.
		 */
		@Override
		public DeviceContext getDC() {
			return null;
		}
		
		@Override
		public Transform2D createTransform() {
			return null;			
			}
	
		@Override
		public boolean isShowing() 
		{
		return false;
		}
		@Override
		public void release(DeviceContext dc) {
		}
		@Override
		public void repaint(int i, int j, int width, int height) {
		}
	
		@Override
		public void requestFocus() {
		}
	
		@Override
		public void setBounds(int x, int y, int w, int h) {
		}
	
		@Override
		public void doModal(Dialog d) {
		}
	
		@Override
		public void add(Object component_0, boolean swingComponent, int pos) 
		{
		}
	
		@Override
		public void remove(Object component_0, boolean swingComponent) 
		{
		}
	
		@Override
		public void addListeners(Object listener)
		{
		}
	
		@Override
		public void removeListeners(Object adaptor) 
		{
		}
		
		@Override
		public void childIsActive() {
		}

		@Override
		public ModelView getPanel() {
			return null;
		}

		/**
		 * Neither setCursor nor createCursor changes anything; both report 0, and deleteCursor
		 * ignores its argument.
		 */
		@Override
		public short setCursor(short cursor) {
			return (0);
		}
	
		@Override
		public short createCursor(LocalizedResources rr,int resourceId) {
			return (0);
		}
		@Override
		public void deleteCursor(short cursor) {
		}
		
		/**
		 * Resource lookups are not performed, so no icon is made even when a default resource id
		 * is given.
		 */
		@Override
		public Icon createImageIcon(LocalizedResources rr, int resourceId, int defaultResourceId)
			{
			return null;
			}

	
		@Override
		public boolean isInvertOnDrag() {
			return false;
		}
		
		@Override
		public void updateGUILater() {
		}
	
		@Override
		public boolean isPopupTrigger() {
			return false;
		}
	
		@Override
		public void setVisible(boolean visible) {
		}

		/**
		 * Unlike the fixed values above, the locale comes from LocaleUtil's current default on
		 * each call.
		 */
		@Override
		public int getUILocale() {
			return LocaleUtil.getDefault();
		}
		
		@Override
		public LocaleSettings getBasicLocaleInfo() {
			return LocaleUtil.getDefaultBasicLocaleInfo();
		}
	}

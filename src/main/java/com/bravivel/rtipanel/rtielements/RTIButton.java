package com.bravivel.rtipanel.rtielements;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bravivel.rtipanel.R;
import com.bravivel.rtipanel.RTIDeviceSize;
import com.bravivel.rtipanel.RTIDynamicImageCache;
import com.bravivel.rtipanel.RTIFileUtilities;
import com.bravivel.rtipanel.RTIImageScalingMode;
import com.bravivel.rtipanel.RTIModel;
import com.bravivel.rtipanel.TWStack;
import com.bravivel.rtipanel.activities.RTIMainPanelActivity;

/**
 * Button class - used to draw buttons
 * @see RTIObjectInterface
 */
public class RTIButton extends Button implements RTIObjectInterface {
    /**
     * Non-null only when the appearance has a non-transparent background colour. onDraw uses it as
     * the signal to paint that colour behind images.
     */
    private Drawable backgroundColorDrawable = null;
    private boolean reversed;
    private Bitmap imageNormal;
    private Bitmap imageActive;
    /**
     * Set only in aspect-fit mode for dynamic images. While non-null, onDraw draws this bitmap
     * itself instead of relying on the background drawable.
     */
    private Bitmap imageAspectRatio = null;
    private RTIButtonMessageHandler rtiButtonMessageHandler = new RTIButtonMessageHandler(this);
    private RTIButtonAppearance buttonAppearance;
    private boolean delayButtonDown;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the button. Notifications are handled on that thread.
     */
    class RTIButtonMessageHandler extends Handler {
        public void handleMessage(Message msg) {
            handleDynamicImageChangeNotification(msg);
        }

        RTIButtonMessageHandler(RTIButton button) {
        }
    }

    public RTIButton(Context context) {
        super(context);
    }

    /**
     * Without a dynamic image sysvar, the button takes the static bitmaps and clears them from
     * props, so the button is their only holder afterwards.
     */
    public RTIButton(Context context, Rect inRect, RTIButtonAppearance props, RTIDynamicImageCache dynamicImageCache)
    {
        super(context);
        int fontStyle = Typeface.NORMAL;

        setId(props.buttonID);
        buttonAppearance = props;
        delayButtonDown = false;

        if (Color.TRANSPARENT != props.backgroundColor) {
            backgroundColorDrawable = new ColorDrawable(props.backgroundColor);
            setBackgroundDrawable(backgroundColorDrawable);
        } else {
            setBackgroundDrawable(null);
        }

        // ColorStateList uses the first matching entry, so pressed must come before enabled. The
        // empty state set is the black fallback and must stay last.
        setTextColor(new ColorStateList(new int[][]
                {new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{}
                },
                new int[]{buttonAppearance.textColorActive, buttonAppearance.textColor,
                        buttonAppearance.textColor, Color.BLACK}));

        // textSize is applied as raw pixels, so it must already be scaled for the device.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonAppearance.textSize);
        setPadding(0, 0, 0, 0);

        // setTypeface
        if (props.textBold && props.textItalic) {
            fontStyle = Typeface.BOLD_ITALIC;
        } else if (props.textBold) {
            fontStyle = Typeface.BOLD;
        } else if (props.textItalic) {
            fontStyle = Typeface.ITALIC;
        }
        Typeface typeface = null;
        // The bundled symbol font is used only when textFont matches the resource name, ignoring
        // case. If loading it gives null, the name is passed to Typeface.create as a family name
        // instead.
        if (props.textFont.equalsIgnoreCase(context.getString(R.string.rtisym_ttf))) {
            typeface = RTIFileUtilities.getRTIFont(context);
        }
        if (typeface != null) {
            typeface = Typeface.create(typeface, fontStyle);
        } else {
            typeface = Typeface.create(props.textFont, fontStyle);
        }
        setTypeface(typeface);
        // Clearing the transformation method stops Button's default all-caps styling from
        // rewriting the label text.
        setTransformationMethod(null);

        // Turn off the animation on buttons if we can
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStateListAnimator exists only from API 21. On older versions the press animation
            // is left as is.
            setStateListAnimator(null);
        }
        setGravity((props.horizontalAlignmentText | props.verticalAlignmentText));

        // -1 means the button has no dynamic image sysvar.
        if (-1 == props.dynamicImageSysvar) {

            imageNormal = props.imageNormal;
            imageActive = props.imageActive;
            props.imageNormal = null;
            props.imageActive = null;
        } else {
            // Add handler to dynamic images changed and show the initial dynamic image
            RTIDynamicImageCache.AddSysvarImageUpdateHandler(rtiButtonMessageHandler);
            // The handler is registered before the initial image is read, so a change published
            // after this read still reaches the button. stopProcessing must remove it.
            imageNormal = RTIDynamicImageCache.getImage(props.dynamicImageSysvar);
            imageActive = null;
        }

        // This must run after imageNormal and imageActive are assigned, because it builds the
        // background from them.
        setReversed(buttonAppearance.reversed);
    }

    public void onDraw(Canvas canvas) {

        // Aspect-fit drawing: the image is scaled by the smaller of the two ratios so it fits
        // whole, then centred. Example: a 200x100 view and a 50x50 image give x=4 and y=2. The
        // height is filled, giving a 100x100 content area at offset (50,0).
        if(null != imageAspectRatio) {
            boolean fitToWidth;

            Rect rect = getViewRect();
            if(rect != null) {

                double viewWidth = rect.width();
                double viewHeight = rect.height();

                double imageWidth = imageAspectRatio.getWidth();
                double imageHeight = imageAspectRatio.getHeight();
                double x = viewWidth/imageWidth;
                double y = viewHeight/imageHeight;
                double contentWidth, contentHeight;

                // When the ratios are equal, the else branch fills the height, which gives the
                // same size.
                fitToWidth =  x < y;
                if(fitToWidth)
                {  // The X scale factor gives the smallest ratio so scale image to fill X dimension
                    contentWidth = rect.width();
                    contentHeight = imageHeight * x;
                } else {
                    // The Y scale factor gives the smallest ratio so scale fill Y dimension
                    contentHeight = rect.height();
                    contentWidth = imageWidth * y;
                }
                double xOffset = (viewWidth - contentWidth) /2;
                double yOffset = (viewHeight - contentHeight)/2;

                Rect contentRect = new Rect((int)xOffset, (int)yOffset, (int)(xOffset + contentWidth), (int)(yOffset + contentHeight));

                // The colour is painted before the bitmap so that transparent parts of the image
                // show the button colour.
                if(null != backgroundColorDrawable) {
                    canvas.drawColor(buttonAppearance.backgroundColor);
                }
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                canvas.drawBitmap(imageAspectRatio, null, contentRect, paint);
            }
        } else {
            // Once an image drawable has replaced the colour drawable as background, the colour is
            // painted first and the image background is drawn again over it. This keeps
            // transparent image areas coloured.
            if (null != backgroundColorDrawable) {
                Drawable bg = getBackground();
                if (bg != backgroundColorDrawable) {
                    canvas.drawColor(buttonAppearance.backgroundColor);
                    if (bg != null) {
                        bg.draw(canvas);
                    }
                }
            }
        }
        // Called last so the label text is drawn over the background and image.
        super.onDraw(canvas);
    }

    private void handleDynamicImageChangeNotification(Message msg) {
        // The notification carries the changed sysvar under the "SysvarID" key. Messages for other
        // sysvars or non-image types are ignored.
        int sysvarID = msg.getData().getInt("SysvarID");

        // If this button is using the image with the same sysvar ID as was changed,
        // then load the new image and update the button display
        if ((TWStack.GetVariableType(sysvarID) == TWStack.SysVarType.SYSVAR_IMAGE) &&
                (sysvarID == buttonAppearance.dynamicImageSysvar)) {
            // Now updated image - reload into the button image(s)
            Bitmap image = RTIDynamicImageCache.getImage(sysvarID);
            if( image != null) {
                setButtonImage(image,null);
            } else {
                // An empty image clears both the aspect-fit bitmap and the background, including
                // any background colour.
                imageAspectRatio = null;
                setBackgroundDrawable(null);
                invalidate();
            }
        }
    }

    /**
     * If the sysvar of an element changes we want to make an update
     * @param sysvarID - sysvar value
     */
    public void sysvarChanged(int sysvarID)
    {
        // The label is refreshed on every call, whichever sysvar changed.
        setText(RTIFileUtilities.replaceCRLFWithSystemNewLine(RTIModel.getButtonText(getId(), buttonAppearance.buttonText)));

        if(-1 != buttonAppearance.objectSysvar) {
            int iVal = 0;

            TWStack.SysVarType type = TWStack.GetVariableType(buttonAppearance.objectSysvar);
            // A bool becomes index 0 or 1 in the image list. Any other type returns early, so the
            // reversed, inactive and visible updates and the invalidate are skipped too.
            if (TWStack.SysVarType.SYSVAR_BOOL == type) {

                iVal = (TWStack.GetVariableBoolValue(buttonAppearance.objectSysvar) ? 1 : 0);
            } else if (type == TWStack.SysVarType.SYSVAR_INT) {

                iVal = TWStack.GetVariableIntValue(buttonAppearance.objectSysvar);
            } else {
                // Don't know how to handle this sysvar type!
                Log.i("RTIButton", "Button sysvar update - unknown type! sysvar: " + buttonAppearance.objectSysvar);
                return;
            }
            Bitmap images[] = {null, null};
            // Load the new button image
            RTIModel.getImageListImages(buttonAppearance.objectArrayID, iVal, images, RTIModel.getWidthScaleFactor(), RTIModel.getHeightScaleFactor());
            imageNormal = images[0];
            imageActive = images[1];

            // With only a normal image, pressing shows the same image rather than no image.
            if(imageNormal != null && imageActive == null) {
                imageActive = imageNormal;
            }
            if (reversed) {
                setButtonImage(imageActive, imageNormal);
            } else {
                setButtonImage(imageNormal, imageActive);
            }
        }

        if(-1 != buttonAppearance.reversedSysvar) {
            // Update reversed state
            boolean reversedSysvar = TWStack.GetVariableBoolValue(buttonAppearance.reversedSysvar);
            // The sysvar toggles the static reversed flag, acting as an XOR. For example,
            // reversed=true with the sysvar true gives not reversed.
            setReversed((buttonAppearance.reversed ? !reversedSysvar : reversedSysvar));
        }

        if(-1 != buttonAppearance.inactiveSysvar) {
            // Update inactive state
            boolean inactiveSysvar = TWStack.GetVariableBoolValue(buttonAppearance.inactiveSysvar);
            // Same XOR rule: the sysvar toggles the static disabled flag.
            setInactive((buttonAppearance.disabled ? !inactiveSysvar : inactiveSysvar));
        }

        if(-1 != buttonAppearance.visibleSysvar) {
            // Update Visible
            if(getViewRect() != null)
                setVisibility(TWStack.GetVariableBoolValue(buttonAppearance.visibleSysvar) ? VISIBLE : INVISIBLE);
        }

        invalidate();
    }

    /** Orientation has changed - resize button (if needed)
     * - Used when detecting a change in orientation
     * @param orientation - device orientation
     */
    public void orientationChanged(int orientation) {
        // The button is hidden when it has no area, or when its visible sysvar is false. With no
        // visible sysvar it is shown.
        boolean hidden;
        Rect rect = getViewRect();
        boolean bInvisible = (rect == null || rect.isEmpty());
        if(bInvisible)
            hidden = true;
        else if(-1 == buttonAppearance.visibleSysvar) {
            hidden = false;
        } else {
            hidden = !TWStack.GetVariableBoolValue(buttonAppearance.visibleSysvar);
        }
        if(hidden)
            setVisibility(INVISIBLE);
        else
            setVisibility(VISIBLE);
        if(rect != null) {
            // This assumes the button was already added through addToRelativeLayout, so its params
            // are RelativeLayout params. They are changed in place and take effect at the next
            // layout pass.
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) this.getLayoutParams();
            layoutParam.leftMargin = rect.left;
            layoutParam.topMargin = rect.top;
            layoutParam.width = rect.width();
            layoutParam.height = rect.height();
        }
    }

    /**
     * Reversed swaps both the images and the text colours. The pressed state then shows the normal
     * image and colour, and other states show the active ones.
     */
    private void setReversed(boolean reversedState) {
        if (reversedState) {
            setButtonImage(imageActive, imageNormal);
            setTextColor(new ColorStateList(new int[][]
                    {new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_enabled},
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{}
                    },
                    new int[]{buttonAppearance.textColor, buttonAppearance.textColorActive,
                            buttonAppearance.textColorActive, Color.BLACK}));
        } else {
            setButtonImage(imageNormal, imageActive);
            setTextColor(new ColorStateList(new int[][]
                    {new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_enabled},
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{}
                    },
                    new int[]{buttonAppearance.textColorActive, buttonAppearance.textColor,
                            buttonAppearance.textColor, Color.BLACK}));

        }
        // This is recorded after the images are applied. sysvarChanged reads it to decide the
        // image order.
        reversed = reversedState;
    }

    /**
     * When both images are null, the current background is left unchanged.
     */
    private void setButtonImage(Bitmap normalImage, Bitmap activeImage) {

        if(normalImage != null) {

            if(activeImage != null) {
                BitmapDrawable normalDrawable = new BitmapDrawable(normalImage);
                BitmapDrawable activeDrawable = new BitmapDrawable(activeImage);

                normalDrawable.setGravity(buttonAppearance.horizontalAlignmentImage | buttonAppearance.verticalAlignmentImage);
                activeDrawable.setGravity(buttonAppearance.horizontalAlignmentImage | buttonAppearance.verticalAlignmentImage);

                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable );
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, activeDrawable );
                setBackgroundDrawable(stateListDrawable);
            } else {    // No active image so set image as single drawable
                BitmapDrawable normalDrawable = new BitmapDrawable(normalImage);
                normalDrawable.setGravity(buttonAppearance.horizontalAlignmentImage | buttonAppearance.verticalAlignmentImage);
                // Scaling modes apply only to dynamic images without an active image. Each mode
                // replaces, not combines with, the alignment gravity set above.
                if (-1 != buttonAppearance.dynamicImageSysvar) {
                    // Use image scaling mode to change image gravity to scale image as per scaling mode
                    if(buttonAppearance.imageScalingMode == RTIImageScalingMode.RTIScaleToFill) {
                        //Scale to fill - horizontal and vertical fill mode
                        normalDrawable.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL | Gravity.FILL);
                    } else if (buttonAppearance.imageScalingMode == RTIImageScalingMode.RTIModeCenter) {
                        Rect rect = getViewRect();
                        if(rect != null && rect.width() > rect.height()) {
                            // If the width exceeds the height, landscape layout
                            normalDrawable.setGravity(Gravity.CLIP_HORIZONTAL);
                        }else {
                            normalDrawable.setGravity(Gravity.CLIP_VERTICAL);
                        }
                    } else if (buttonAppearance.imageScalingMode == RTIImageScalingMode.RTIScaleAspectFit) {
                        // Remember button image and let onDraw scale image to fit based on aspect ratio
                        invalidate();
                        imageAspectRatio = normalImage;
                        return;
                    }
                }
                setBackgroundDrawable(normalDrawable);
            }
        } else if (activeImage != null){    // just set active image to be all states
            BitmapDrawable activeDrawable = new BitmapDrawable(activeImage);
            activeDrawable.setGravity(buttonAppearance.horizontalAlignmentImage | buttonAppearance.verticalAlignmentImage);
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{}, activeDrawable );
            setBackgroundDrawable(stateListDrawable);
        }
    }

    /**
     * Returns a Rect of where the button is located
     * - Used when detecting a change in orientation
     * @return returns a Rect of where the button is located
     */
    public Rect getViewRect() {
        // Returns the appearance's own Rect, not a copy. Null means the button has no placement.
        return buttonAppearance.position;
    }

    /**
     * Adds button to Relative Layout - to be redrawn
     * @param activity - activity which this is added to
     * @param relLayout - the relative layout to which this view is being added to
     * @param mainLayoutSysvar - main layout sysvar (if one is exists)
     */
    public void addToRelativeLayout(RTIMainPanelActivity activity, RelativeLayout relLayout,
                                   final int mainLayoutSysvar, RTIDeviceSize deviceSize) {
        Rect rect = getViewRect();

        if(rect != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rect.width(), rect.height());
            layoutParams.leftMargin = rect.left;
            layoutParams.topMargin = rect.top;
            relLayout.addView(this, layoutParams);
        } else {
            // Without a position, a 1x1 invisible view is still added, so the button stays in the
            // layout and keeps receiving sysvar updates.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(1,1);
            layoutParam.leftMargin = 0;
            layoutParam.topMargin = 0;
            relLayout.addView(this, layoutParam);
            setVisibility(INVISIBLE);
        }
    }

    /**
     * RTIObjectInterface's stopProcessing method
     * - See RTIObjectInterface JavaDoc for comments for this method
     */
    public void stopProcessing() {
        // Mirrors the registration in the constructor, which happens only for dynamic images.
        if (-1 != buttonAppearance.dynamicImageSysvar) {
            RTIDynamicImageCache.RemoveSysvarImageUpdateHandler(rtiButtonMessageHandler);
        }
    }

    /**
     * RTIObjectInterface's setDelayButtonDown method
     * - Buttons will have a delayed set button down state so scroll events can be easily determined
     * @param val - true or false based on if the button down state is delayed
     */
    public void setDelayButtonDown(boolean val) {
        delayButtonDown = val;
    }

    /**
     * RTIObjectInterface's getDelayButtonDown method
     * - Return if the button down state is delayed so scroll events can be easily determined
     * @return returns true or false based on if the button down state is delayed
     */
    public boolean getDelayButtonDown() {
        return delayButtonDown;
    }

    /**
     * RTIObjectInterface's setInactive method
     */
    public void setInactive(boolean inactive) {
        // Disabling also selects the -state_enabled text colour, which equals the enabled colour
        // in both colour lists.
        setClickable(!inactive);
        setEnabled(!inactive);
    }

    /**
     * RTIObjectInterface's sendButtonEvents method
     */
    public boolean sendButtonEvents() {
        // Buttons report press events, unlike gauges.
        return true;
    }

    public void networkConnected() {

    }
    public void networkDisconnected() {

    }
    /**
     * RTIObjectInterface's shouldSustain method
     */
    public boolean shouldSustain() {
        return true;
    }
}

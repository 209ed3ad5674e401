/*
 * Shows a dialog for choosing a colour in hue/saturation/value space: a vertical hue strip beside
 * a saturation/value block, with a preview bar of the current colour below. onCreate stacks the
 * custom picker view and a full-size button layer in one FrameLayout, and bottom gravity keeps the
 * OK button at the lower edge. The view holds the selected HSV triple and redraws on every touch.
 * Pressing OK reads the view's current colour, passes it with the caller's key to the listener,
 * and dismisses the dialog; the listener is called from nowhere else.
 */
package com.solrinia.graphics.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class HSVPickerDialog extends Dialog {
  private OnColorChangedListener mListener;
  /**
   * Passed back unchanged with the colour so one listener can tell several pickers apart.
   */
  private String mKey;
  /**
   * Kept until onCreate builds the view, which takes its starting HSV state and preview colour
   * from it.
   */
  private int mInitialColor;
  private ColorPickerView cpv;
  /**
   * Selects the 150dp block height instead of 215dp.
   */
  private boolean widescreen;
  private int okButtonTextResource;
  private int titleTextResource;
  /**
   * Scales most picker sizes by 1.5; the gap and the preview height are not scaled.
   */
  private boolean tablet;
  

  public static interface OnColorChangedListener {
     void onColorChanged(int color, String key);
  }

  /**
   * Creates a HSV color picker dialog.
   * @param context android apps context
   * @param listener called when a color has been picked (callback)
   * @param initialColor color the picker starts on
   * @param key String passed back with callback to differentiate between pickers
   * @param widescreen true if this picker is shown in landscape orientation; uses a shorter picker height
   * @param tablet true if tablet device
   * @param okButtonTextResource string resource shown on the 'ok' button
   * @param titleTextResource string resource shown as the title of the dialog
   */
  public HSVPickerDialog(Context context, OnColorChangedListener listener, int initialColor, 
                         String key, boolean widescreen, boolean tablet, 
                         int okButtonTextResource, int titleTextResource) {
    // Only stores the arguments; no views exist until onCreate runs.
    super(context);
    mListener = listener;
    mKey = key;
    mInitialColor = initialColor;
    this.widescreen = widescreen;
    this.okButtonTextResource = okButtonTextResource;
    this.titleTextResource = titleTextResource;
    this.tablet = tablet;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Context con = getContext();
    // Converts the dp constants to pixels; at density 2.0 the 3dp bottom padding becomes 6px.
    float pixPerDIP  = getContext().getResources().getDisplayMetrics().density;
    ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // A FrameLayout draws its children on top of each other, so the button layer overlaps the
    // lower part of the picker view.
    FrameLayout frGloParms = new FrameLayout(con);
    frGloParms.setLayoutParams(lp);
    frGloParms.setPadding(0, 0, 0, (int)(3 * pixPerDIP));
    setContentView(frGloParms);
    // The view computes all its pixel sizes once, in its constructor, from this density and the
    // two flags.
    cpv = new ColorPickerView(getContext(), mInitialColor, pixPerDIP, widescreen, tablet);
    cpv.setLayoutParams(lp);
    frGloParms.addView(cpv);
    LinearLayout llBtnWrapper = new LinearLayout(con);
    llBtnWrapper.setOrientation(LinearLayout.VERTICAL);
    llBtnWrapper.setGravity(Gravity.BOTTOM | Gravity.CENTER);
    llBtnWrapper.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
    llBtnWrapper.setPadding(0,0,0,(int)(1.5*pixPerDIP)); // offset from bottom.
    frGloParms.addView(llBtnWrapper);
    Button okButton = new Button(con);
    okButton.setWidth((int)(80.0f*pixPerDIP));
    okButton.setText(okButtonTextResource);
    okButton.setLayoutParams(lp);
    llBtnWrapper.addView(okButton);
    
    okButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The colour is read at click time, so it reflects the last touch.
        mListener.onColorChanged(cpv.getSelectedColor(), mKey);
        HSVPickerDialog.this.dismiss();
      }
    });
    setTitle(titleTextResource);
  }

  /**
   * Draws the hue strip, saturation/value block and preview bar, and turns touches into HSV
   * values. Drawing and touch handling share one horizontal layout: a gap, a hue column
   * hueLineWidth wide, two gaps, then the block svWidth wide.
   */
  private static class ColorPickerView extends View {
    private static final int GAP_DP = 5;
    private static final int WIDTH_DP = 280;
    private static final int HSV_HEIGHT_WS_DP = 150;
    private static final int HSV_HEIGHT_DP = 215;
    private static final int HUE_STRIP_WIDTH_DP = 44;
    private static final int HUE_LINE_WIDTH_DP = 50;
    private static final int PREVIEW_HEIGHT_DP = 55;

    /**
     * Seven stops spread evenly down the strip; the first and last are equal, so hue 0 and hue 360
     * look the same.
     */
    private final int[] hues = { 
        0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 }; 
    /**
     * Laid over the saturation layer from top to bottom, darkening lower rows; this matches the
     * touch mapping, where value falls from 1 at the top to 0 at the bottom.
     */
    private final int[] values = { 0x00000000, 0xFF000000 };
    /**
     * updateHue replaces the second stop with the full-saturation, full-value colour of the
     * current hue, so this array is rewritten in place.
     */
    private int[] saturations = {0xFFFFFFFF, 0xFF000000};
    
    /**
     * Hue in degrees, then saturation and value in 0..1; the returned colour, both markers and the
     * preview all come from it.
     */
    private float[] hsvSelected = {0, 0, 0};
    private float pixPerDIP;
    private float sizeMultiplier;
    private int gap;
    private int width;
    private int hsvHeight;
    private int hueStripWidth;
    private int hueLineWidth;
    private int previewHeight;
    /**
     * Width left for the block; at density 1 on a phone this is 280 - 50 - 3*5 = 215px.
     */
    private int svWidth;

    private Paint saturationPaint;
    private Paint huePaint;
    private Paint valuePaint;
    private Paint previewPaint;
    private Paint hueLinePaint;
    private Paint svCirclePaint;
    
    /**
     * Chosen on ACTION_DOWN by where the touch starts, so a drag keeps editing the same control
     * after the finger leaves it.
     */
    private boolean trackingHue;
    private boolean trackingSV;

    /**
     * Color.HSVToColor with no alpha argument yields a fully opaque colour.
     */
    public int getSelectedColor() {
      return Color.HSVToColor(hsvSelected);
    }
    
    /**
     * The saturation shader's end colour depends on hue, so every hue change rebuilds the paint;
     * the constructor also calls this to build the first one.
     */
    private void updateHue(float hueAngle) {
      hsvSelected[0] = hueAngle;
      float[] satHSV = {hueAngle, 1f, 1f};
      saturations[1] = Color.HSVToColor(satHSV);
      Shader satShader = new LinearGradient(
          0,   // x0
          0,   // y0
          svWidth, // x1
          0,  // y1
          saturations, // colors[]
          null, // positions[] (null= system auto determined)
          Shader.TileMode.CLAMP); // style

      saturationPaint = new Paint(Paint.DITHER_FLAG);
      saturationPaint.setShader(satShader);
      saturationPaint.setStyle(Paint.Style.STROKE);
      // A single horizontal line stroked this thick fills the full height of the block.
      saturationPaint.setStrokeWidth(hsvHeight);
    }

    /**
     * Only the hue is kept; for a grey input it is 0.
     */
    private float getHue(int color) {
      float[] tempHSV = {0f, 0f, 0f};
      Color.colorToHSV(color, tempHSV);
      return tempHSV[0];
    }
    
    /**
     * Sizes are truncated to ints; at density 1.5 on a phone in portrait: gap 7, hueLineWidth 75,
     * hsvHeight 322, width 420, svWidth 420 - 75 - 21 = 324.
     */
    ColorPickerView(Context context, int initialColor, float textDensityInPixelsPerDIP, boolean widescreen, boolean tablet) {
      super(context);
      Color.colorToHSV(initialColor, hsvSelected);
      sizeMultiplier = (tablet ? 1.5f : 1f);
      pixPerDIP = textDensityInPixelsPerDIP;
      // Wider than the 44dp hue strip, so the white marker sticks out on both sides of it.
      hueLineWidth = (int) (HUE_LINE_WIDTH_DP * pixPerDIP * sizeMultiplier);
      hueStripWidth = (int) (HUE_STRIP_WIDTH_DP * pixPerDIP * sizeMultiplier);
      gap = (int)(GAP_DP * pixPerDIP);
      if(widescreen) {
        hsvHeight = (int) (HSV_HEIGHT_WS_DP * pixPerDIP * sizeMultiplier); // landscape adjustment
      } else {
        hsvHeight = (int) (HSV_HEIGHT_DP * pixPerDIP * sizeMultiplier);
      }
      previewHeight = (int)(PREVIEW_HEIGHT_DP * pixPerDIP);
      width = (int) (WIDTH_DP * pixPerDIP * sizeMultiplier);
      svWidth = width - hueLineWidth - (gap * 3);
      
      // hueShaderSetup
      Shader shader = new LinearGradient(
          0,   // x0
          0,   // y0
          0, // x1
          hsvHeight,  // y1
          hues, // colors[]
          null, // positions[] (null= system auto determined)
          Shader.TileMode.CLAMP); // style
      // The strip is one vertical line stroked hueStripWidth thick, shaded along its length by
      // this shader.
      huePaint = new Paint(Paint.DITHER_FLAG);
      huePaint.setShader(shader);
      huePaint.setStyle(Paint.Style.STROKE);
      huePaint.setStrokeWidth(hueStripWidth);
      
      // saturationShaderSetup
      updateHue(getHue(initialColor));

      // valueShaderSetup
      Shader shader2 = new LinearGradient(
          0,
          0,
          0,
          hsvHeight,
          values,
          null,
          Shader.TileMode.CLAMP);
      valuePaint = new Paint(Paint.DITHER_FLAG);
      valuePaint.setShader(shader2);
      valuePaint.setStyle(Paint.Style.STROKE);
      valuePaint.setStrokeWidth(svWidth); // spans the whole saturation/value block
      
      // previewPaintSetup
      previewPaint = new Paint(0);
      // Set straight from the initial colour; later updates recompute it from hsvSelected.
      previewPaint.setColor(initialColor);
      previewPaint.setStrokeWidth(previewHeight);
      
      // HueLinePaintSetup
      hueLinePaint = new Paint(0);
      hueLinePaint.setColor(0xffffffff);
      hueLinePaint.setStrokeWidth(hueLineWidth);
      
      // SV circle paint setup
      svCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      svCirclePaint.setColor(Color.WHITE);
      svCirclePaint.setStyle(Paint.Style.STROKE);
      svCirclePaint.setStrokeWidth(2 * pixPerDIP); // stroke width of the indicator ring
    } 

    /**
     * Translations add up: each position below is relative to the origin left by the previous
     * translate, so changing one shifts every later element.
     */
    @Override
    protected void onDraw(Canvas canvas) {
      // Drawing Hue bar
      canvas.translate((hueLineWidth/2) + gap, gap);
      // The origin is now at the centre of the hue column, gap pixels down.
      canvas.drawLine(0, 0, 0, hsvHeight, huePaint);
      
      // Hue bar position indicator
      canvas.drawLine(0, (hsvSelected[0]/360.0f * hsvHeight) - (1 * pixPerDIP), 0, ((hsvSelected[0]/360.0f * hsvHeight) + (1 * pixPerDIP)), hueLinePaint);
      
      // Draw Saturation/Value block
      canvas.translate((hueLineWidth/2) + gap, hsvHeight/2);
      // The origin is now at the block's left edge, halfway down, so a horizontal line stroked
      // hsvHeight thick covers the whole block.
      canvas.drawLine(0, 0, svWidth, 0, saturationPaint);
      canvas.translate(svWidth/2, -hsvHeight/2 );
      // Moved to the block's horizontal centre at its top, so a vertical line stroked svWidth
      // thick covers it again.
      canvas.drawLine(0, 0, 0, hsvHeight, valuePaint);

      // Saturation/Value block position indicator
      canvas.translate(-svWidth/2, 0);
      float radius = 3 * pixPerDIP; // the visible size of the indicator.
      // Saturation runs left to right and value from 1 at the top to 0 at the bottom; s = 0.5, v =
      // 1 puts the ring at x = svWidth/2 on the top edge.
      canvas.drawCircle(
          hsvSelected[1] * svWidth, // x position on saturation
          (1-hsvSelected[2]) * hsvHeight,   // y position on value
          radius, 
          svCirclePaint);
      
      // Draw Preview block
      canvas.translate(-hueLineWidth - gap - gap,  hsvHeight +  gap + (previewHeight/2));
      // The origin is back near x = 0, centred in the band below the block, so a line stroked
      // previewHeight thick fills the preview area.
      canvas.drawLine(0, 0, width, 0, previewPaint);
    }

    /**
     * Returning true keeps the rest of each gesture coming to this view; x and y are view-local
     * pixels.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                trackingHue = (x > gap && x <= hueLineWidth && y <= hsvHeight);
                trackingSV = !trackingHue && 
                             (x >= (hueLineWidth + gap + gap) && y <= hsvHeight);
                if (trackingHue) {
                  // Maps y to degrees; y = gap + hsvHeight/2 gives 180.
                  float hue = Math.max(0, (y-gap) / hsvHeight) * 360;

                  updateHue(hue);
                  previewPaint.setColor(Color.HSVToColor(hsvSelected));
                  invalidate();
                } else if (trackingSV) {
                  // Saturation grows with distance from the block's left edge; value falls as y
                  // moves down.
                  hsvSelected[1] = Math.min(1, ((x-hueLineWidth-gap-gap)) / svWidth);
                  hsvSelected[2] = Math.min(1, 1 - (y-gap) / hsvHeight);
                  previewPaint.setColor(Color.HSVToColor(hsvSelected));
                  invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (trackingHue) {
                  // y is clamped to the strip's extent, keeping the hue within 0..360.
                  if (y < gap) {
                    y = gap;                    
                  } else if(y > (hsvHeight + gap) ) {
                    y = hsvHeight + gap;
                  }
                  float hue = ((y-gap) / hsvHeight) * 360;
                  
                  updateHue(hue);
                  previewPaint.setColor(Color.HSVToColor(hsvSelected));
                  invalidate();                  
                } else if(trackingSV) {
                  // x is clamped to the block; at x = width - gap the saturation is exactly 1,
                  // because svWidth = width - hueLineWidth - 3*gap.
                  if (x < (hueLineWidth + gap + gap)) {
                    x = (hueLineWidth + gap + gap);
                  } else if(x > width - gap) {
                    x = width - gap;
                  }
                  if (y < gap) {
                    y = gap;                    
                  } else if(y > (hsvHeight + gap) ) {
                    y = hsvHeight + gap;
                  }
                  hsvSelected[1] = (x-hueLineWidth - gap - gap) / svWidth;
                  hsvSelected[2] = 1 - (y-gap)/hsvHeight;          
                  previewPaint.setColor(Color.HSVToColor(hsvSelected));
                  invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
              // Lifting the finger ends the drag so the next touch picks its control again.
              if(trackingHue) {
                trackingHue = false;
                invalidate();
              }
              if(trackingSV) {
                trackingSV = false;
                invalidate();
              }
              break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Ignores the measure specs; at density 1 on a phone in portrait the height is 5 + 215 + 5 +
      // 55 = 280px.
      setMeasuredDimension(width, (gap + hsvHeight + gap + previewHeight));
    }
  }
}

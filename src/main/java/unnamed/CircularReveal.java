/*
 * Draws a host view either normally or through a circular reveal, using one of three strategies
 * chosen by platform level. The host hands its drawing to draw(). With strategy 0 a cached bitmap
 * of the view is painted as a filled circle; with 1 the host's content is clipped to a circular
 * path; with 2 the host's content is drawn unchanged. setCircle stores the circle and refreshes
 * the clip path, and isRevealing decides whether the reveal branch runs, also checking the bitmap
 * cache for strategy 0. A border tint and a drawable centred on the circle are drawn on top, and
 * for strategy 0 buildCache has to run before a reveal.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import unnamed.RevealWidget.Circle;

public class CircularReveal {

  // 0: bitmap shader circle, 1: clip path, 2: host draws directly
  public static int strategy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 2
      : Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 1
          : 0;

  /**
   * The host must also be a View, since the constructor casts it.
   */
  public final RevealHost host;
  public final View view;

  public Circle circle;
  public final Path clipPath;

  public final Paint bitmapPaint;
  public final Paint borderPaint;


  public Drawable drawable;

  public boolean cacheReady;
  public boolean cacheBuilding;

  public CircularReveal(RevealHost host) {
    this.host = host;
    this.view = (View) host;
    // Without this, a view with nothing else to draw would skip its own drawing, and the reveal
    // would never paint.
    this.view.setWillNotDraw(false);
    this.clipPath = new Path();

    this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

    this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Transparent by default, so canDrawBorder stays false until a colour with non-zero alpha is
    // set.
    this.borderPaint.setColor(Color.TRANSPARENT);
  }

  public void buildCache() {
    if (strategy == 0) {
      // While the view draws itself into the bitmap, cacheBuilding keeps the border and drawable
      // out of the capture, and cacheReady false keeps isRevealing false, so the content is drawn
      // unclipped.
      cacheBuilding = true;
      cacheReady = false;
      view.buildDrawingCache();
      Bitmap bitmap = view.getDrawingCache();
      // Fallback for when the drawing cache is null; a zero-sized view gets no bitmap and the
      // shader is left unchanged.
      if (bitmap == null && view.getWidth() != 0 && view.getHeight() != 0) {
        bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
      }
      if (bitmap != null) {
        // The CLAMP shader places the bitmap at view coordinates, so drawing a circle with this
        // paint shows the content inside the circle.
        bitmapPaint.setShader(
            new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
      }
      cacheBuilding = false;
      cacheReady = true;
    }
  }

  public void destroyCache() {
    if (strategy == 0) {
      cacheReady = false;
      view.destroyDrawingCache();
      bitmapPaint.setShader(null);
      view.invalidate();
    }
  }

  public void draw(Canvas canvas) {
    if (isRevealing()) {
      switch (strategy) {
        case 0:
          // LEGACY
          canvas.drawCircle(circle.x, circle.y, circle.radius, bitmapPaint);
          if (canDrawBorder()) {
            canvas.drawCircle(circle.x, circle.y, circle.radius, borderPaint);
          }
          break;
        case 1:
          // JB 4.3
          int save = canvas.save();
          // The border rectangle is drawn inside the clip, so only its circular part shows;
          // restoreToCount then removes the clip.
          canvas.clipPath(clipPath);
          host.drawContent(canvas);
          if (canDrawBorder()) {
            canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), borderPaint);
          }
          canvas.restoreToCount(save);
          break;
        case 2:
          // LOLLIPOP
          host.drawContent(canvas);
          if (canDrawBorder()) {
            canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), borderPaint);
          }
          break;
        default:
          // strategy is a mutable public static; any value other than 0 to 2 throws here while
          // revealing.
          throw new IllegalStateException("Unsupported strategy " + strategy);
      }
    } else {
      host.drawContent(canvas);
      if (canDrawBorder()) {
        canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), borderPaint);
      }
    }
    drawDrawable(canvas);
  }

  public final void drawDrawable(Canvas canvas) {
    if (canDrawDrawable()) {
      Rect bounds = drawable.getBounds();
      // Centres the drawable on the circle, assuming bounds start at 0,0: bounds 40x40 and centre
      // (100,60) translate by (80,40), so it covers 80..120 by 40..80.
      float dX = circle.x - bounds.width() / 2.0f;
      float dY = circle.y - bounds.height() / 2.0f;
      canvas.translate(dX, dY);
      drawable.draw(canvas);
      canvas.translate(-dX, -dY);
    }
  }


  public Drawable getDrawable() {
    return drawable;
  }

  public int getBorderColor() {
    return borderPaint.getColor();
  }

  public final float getMaxRadius(Circle circle) {
    return GeometryUtils.distanceToFarthestCorner(circle.x, circle.y, 0, 0, view.getWidth(),
        view.getHeight());
  }

  public Circle getCircle() {
    if (circle == null) {
      return null;
    }

    // Returns a new Circle, so callers cannot change the stored one; a valid circle gets the
    // maximum radius instead of its stored one.
    Circle result = new Circle(circle);
    if (result.isValid()) {
      result.radius = getMaxRadius(result);
    }

    return result;
  }

  public final void updateClipPath() {
    if (strategy == 1) {
      // rewind empties the path; with no circle the path stays empty.
      clipPath.rewind();
      if (circle != null) {
        clipPath.addCircle(circle.x, circle.y, circle.radius, Path.Direction.CW);
      }
    }
    view.invalidate();
  }

  public boolean isRevealReady() {
    return host.canReveal() && !isRevealing();
  }

  public void setDrawable(Drawable drawable) {
    this.drawable = drawable;
    view.invalidate();
  }

  public void setBorderColor(int color) {
    this.borderPaint.setColor(color);
    view.invalidate();
  }

  public void setCircle(Circle circle) {
    if (circle == null) {
      this.circle = null;
    } else {
      if (this.circle == null) {
        this.circle = new Circle(circle);
      } else {
        // After the first call the stored instance is updated through set rather than replaced.
        this.circle.set(circle);
      }
      // a circle reaching the farthest corner is kept as unbounded
      if (GeometryUtils.nearlyEqual(circle.radius, getMaxRadius(circle), 1e-4f)) {
        this.circle.radius = Float.MAX_VALUE;
      }
    }
    updateClipPath();
  }

  public final boolean isRevealing() {
    // A null circle counts as valid, so there is no reveal without a circle; only a present circle
    // whose isValid is false triggers one.
    boolean validCircle = circle == null || circle.isValid();
    if (strategy == 0) {
      return !validCircle && cacheReady;
    } else {
      return !validCircle;
    }
  }

  public final boolean canDrawDrawable() {
    // The drawable is positioned from the circle's centre, so it needs a circle as well as not
    // being captured into the cache.
    return !cacheBuilding && drawable != null && circle != null;
  }

  public final boolean canDrawBorder() {
    return !cacheBuilding && Color.alpha(borderPaint.getColor()) != 0;
  }


  public interface RevealHost {

    void drawContent(Canvas canvas);


    boolean canReveal();

  }

}

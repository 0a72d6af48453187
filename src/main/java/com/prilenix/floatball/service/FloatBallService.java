/*
 * Shows the app's icon as a draggable button in an overlay window that floats above other apps.
 * onCreate prepares the scale animation, the window manager and a 66dp window anchored top-left,
 * placed near the right edge a third of the way down the screen. onStartCommand then inflates the
 * view, sets the icon, starts the animation, attaches the touch listener and adds the view to the
 * window. The static floatView and imageView are shared with showService, hideService and
 * stopService, which run on other instances of this class and treat a null floatView as "start the
 * service". A quick tap brings the app's last tracked activity forward, while a longer press snaps
 * the ball to the nearer side edge.
 */
package com.prilenix.floatball.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.prilenix.floatball.R;
import com.prilenix.floatball.utils.AppUtils;
import com.prilenix.floatball.utils.CloseActivityUtils;
import com.prilenix.floatball.utils.ScreenUtils;

public class FloatBallService extends Service {
    /**
     * Filled in by onCreate and then changed in place by the touch listener, which pushes each
     * change through updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * Loaded once per service instance in onCreate and started on the ball's parent layout each
     * time onStartCommand runs.
     */
    private ScaleAnimation buttonScale;
    /**
     * Non-null from an onStartCommand that added the view until onDestroy. showService reads null
     * as "no ball yet" and starts the service.
     */
    private static View floatView;
    /**
     * Icon view inside floatView; it is set and cleared together with floatView.
     */
    private static ImageView imageView;

    /**
     * 启动小球
     */
    private void launchService(Activity context) {
        // The Activity only supplies the context for startService; any exception is printed and
        // swallowed, so the caller gets no sign that the start failed.
        try {
            //启动Service
            context.startService(new Intent(context, FloatBallService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示小球 如果小球没有创建则创建并显示
     *
     * @param context
     */
    public void showService(Activity context) {
        try {
            // When a ball already exists, only its visibility changes; otherwise the ball is built
            // by the service's onStartCommand after launchService starts it.
            if (floatView != null) {
                if (floatView.getVisibility() != View.VISIBLE) {
                    floatView.setVisibility(View.VISIBLE);
                }
            } else {
                launchService( context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏小球
     */
    public void hideService() {
        try {
            if (floatView != null) {
                // Leaves the window attached, so showService can make it visible again without
                // restarting the service; does nothing when no ball exists.
                if (floatView.getVisibility() != View.INVISIBLE) {
                    floatView.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止小球服务
     *
     * @param context
     */
    public void stopService(Activity context) {
        try {
            if (floatView != null) {
                // Hides the ball right away; removing the window and clearing the static fields
                // happen later, when the system calls onDestroy.
                floatView.setVisibility(View.INVISIBLE);
            }
            context.stopService(new Intent(context, FloatBallService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        // onCreate runs before the first onStartCommand, so the animation, window manager and
        // layout params are ready when the view is added.
        super.onCreate();
        //动画
        buttonScale = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_float);
        //windowManager
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        //layoutParams
        layoutParams = new WindowManager.LayoutParams();
        //设置类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY; older
            // releases use TYPE_SYSTEM_ALERT.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;//透明
        // LEFT|TOP makes x and y offsets from the screen's top-left corner, which the drag and
        // snap arithmetic relies on.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //不能抢占聚焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;//不是模态的，可以接受外部触摸
        layoutParams.width = ScreenUtils.dp2px(66);
        layoutParams.height = ScreenUtils.dp2px(66);
        // Example: with a width of 1080px and density 3, dp2px(60) is 180, so x is 900 while the
        // window is 198px wide.
        layoutParams.x = ScreenUtils.getRealWidth() - ScreenUtils.dp2px(60);
        // Example: with heightPixels of 2340, y starts at 780.
        layoutParams.y = ScreenUtils.deviceHeight() / 3;

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Each start inflates a new view and replaces the static references to the old one.
            floatView = LayoutInflater.from(this).inflate(R.layout.view_float, null);
            imageView = floatView.findViewById(R.id.iv_float_image);
            //通过包管理器获取应用的icon
            Drawable appIcon = getAppIconByPackageName();
            imageView.setImageDrawable(appIcon);
            RelativeLayout floatParent = floatView.findViewById(R.id.rl_float_parent);
            floatParent.startAnimation(buttonScale);
            floatView.setOnTouchListener(new FloatingOnTouchListener());
            // If the overlay window is refused, the static views are cleared, so the next
            // showService starts the service and tries again.
            windowManager.addView(floatView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            floatView = null;
            imageView = null;
        }
        // Returns Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    //手指触摸
    private class FloatingOnTouchListener implements View.OnTouchListener {
        /**
         * Last raw screen position seen. movedX and movedY are measured from it, so they only make
         * sense after ACTION_DOWN has set it.
         */
        private int x;
        private int y;
        private long downTime;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Raw coordinates are relative to the screen and stay stable while the window moves
            // under the finger. View-relative coordinates would shift with every move.
            int rawX = (int) motionEvent.getRawX();
            int rawY = (int) motionEvent.getRawY();
            int movedX = rawX - x;
            int movedY = rawY - y;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = rawX;
                    y = rawY;
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = rawX;
                    y = rawY;
                    //移动情况
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;
                    windowManager.updateViewLayout(view, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    //按下时长时间
                    if ((System.currentTimeMillis() - downTime) < 150) {
                        moveToFront();
                    } else {
                        //松手后吸附到左右边缘
                        layoutParams.x = layoutParams.x + movedX;
                        // Example: with a width of 1080 the threshold is 540, so x=600 snaps to
                        // 1080-180=900 and x=300 snaps to 0.
                        if (layoutParams.x < ScreenUtils.getRealWidth() / 2) {
                            layoutParams.x = 0;
                        } else {
                            layoutParams.x = ScreenUtils.getRealWidth() - ScreenUtils.dp2px(60);
                        }
                        layoutParams.y = layoutParams.y + movedY;
                        windowManager.updateViewLayout(view, layoutParams);
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    }

    /**
     * 通过包管理器获取app的图标（icon）
     *
     * @return
     */
    public Drawable getAppIconByPackageName() {
        Drawable drawable;
        try {
            // Reads through AppUtils.context, which must already hold an Activity. A
            // NullPointerException here is not caught by this method; the catch in onStartCommand
            // handles it.
            drawable = AppUtils.context.getPackageManager().getApplicationIcon(AppUtils.context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to the module's ic_launcher mipmap when the package lookup fails.
            drawable = ContextCompat.getDrawable(AppUtils.context, R.mipmap.ic_launcher);
        }
        return drawable;
    }

    public Bitmap getRoundBitmapByShader(Bitmap bitmap, int outerWidth, int outerHeight, int borderRadius, int strokeWidth) {
        if (bitmap == null) {
            return null;
        }
        //缩放后的进行第一次圆角处理
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Each axis is scaled on its own, so the aspect ratio is not kept: a 100x50 bitmap drawn
        // into 66x66 scales by 0.66 and 1.32.
        float widthScale = outerWidth * 1f / bitmapWidth;
        float heightScale = outerHeight * 1f / bitmapHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(widthScale, heightScale);
        //创建输出的bitmap
        Bitmap desBitmap = Bitmap.createBitmap(outerWidth, outerHeight, Bitmap.Config.ARGB_8888);
        //创建canvas并传入desBitmap，这样绘制的内容都会在desBitmap上
        Canvas canvas = new Canvas(desBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats the edge pixels outside the bitmap's bounds.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapShader.setLocalMatrix(matrix);
        paint.setShader(bitmapShader);
        //坐标原点移动了一个strokeWidth位置
        RectF rectF = new RectF(strokeWidth, strokeWidth, outerWidth - strokeWidth, outerHeight - strokeWidth);
        canvas.drawRoundRect(rectF, borderRadius, borderRadius, paint);
        if (strokeWidth > 0) {
            //空心矩形边框
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(Color.GREEN);
            borderPaint.setStyle(Paint.Style.STROKE);
            // A stroke is centred on the rectangle's edge, so half of it covers the image and half
            // lies in the inset margin.
            borderPaint.setStrokeWidth(strokeWidth);
            //第二次画空心圆角矩形
            canvas.drawRoundRect(rectF, borderRadius, borderRadius, borderPaint);
        }
        return desBitmap;
    }

    @Override
    public void onDestroy() {
        try {
            // The finally block also runs after the early return, so the static fields are always
            // null afterwards and the next showService starts the service again.
            super.onDestroy();
            if (floatView != null) {
                windowManager.removeView(floatView);
            } else {
                return;
            }
        } catch (Exception ignored) {

        } finally {
            floatView = null;
            imageView = null;
        }
    }

    //window窗口置前
    public void moveToFront() {
        //是否是在后台
        if (AppUtils.isAppIsInBackground() && !CloseActivityUtils.activityList.isEmpty()) {
            //置前
            AppUtils.moveToFront(CloseActivityUtils.activityList.get(CloseActivityUtils.activityList.size() - 1).getClass());
        }
    }
}

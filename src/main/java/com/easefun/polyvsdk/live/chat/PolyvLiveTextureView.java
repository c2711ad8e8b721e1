/*
 * Shows a slide deck on a transparent TextureView and keeps it in step with a live class or a
 * recorded playback. Page images are resolved through PolyvLiveOneJson, loaded by Glide and drawn
 * on the texture canvas, and the annotation strokes kept per page in drawEntities are painted on
 * top. In live mode, events from the chat manager's PPT listener switch pages, add or delete
 * strokes, swap screen-share layout and report the camera state. In playback mode a scheduled task
 * polls the playback position every playbackPPTRate ms and replays the latest matching slide
 * event. drawPageLock and the onWaitSliceControls queue allow one page load at a time, and
 * swapLocation moves this view and the video view's siblings between the two containers, tracked
 * by isPPTViewCanMove.
 */
package com.easefun.polyvsdk.live.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.easefun.polyvsdk.ijk.widget.media.IRenderView;
import com.easefun.polyvsdk.ijk.widget.media.SurfaceRenderView;
import com.easefun.polyvsdk.live.PolyvLivePlayerScreenSize;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceControl;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceDraw;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceID;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceOpen;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceParent;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceStart;
import com.easefun.polyvsdk.live.chat.ppt.api.PolyvLiveOneJson;
import com.easefun.polyvsdk.live.chat.ppt.api.PolyvLivePPTContent;
import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLiveOneJsonEntity;
import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLivePPTContentEntity;
import com.easefun.polyvsdk.live.chat.ppt.api.listener.PolyvLiveOneJsonListener;
import com.easefun.polyvsdk.live.chat.ppt.api.listener.PolyvLivePPTContentListener;
import com.easefun.polyvsdk.live.video.PolyvLiveVideoView;
import com.easefun.polyvsdk.video.PolyvVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.ui.widget.DanmakuSurfaceView;
import master.flame.danmaku.ui.widget.DanmakuTextureView;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * TextureView的实现
 */
@TargetApi(14)
public class PolyvLiveTextureView extends TextureView implements TextureView.SurfaceTextureListener, IPolyvLiveInnerPPTView,
        IPolyvLivePPTView {
    //布局改变前的位置
    private int layoutChange_left = -1;
    /**
     * A value of -1 in either saved margin means nothing is saved. videoViewPPTLiveLayoutResume
     * restores the margins only when both are above -1 and then resets them to -1.
     * onConfigurationChanged prefers these values over the portrait ones when they are set.
     */
    private int layoutChange_top = -1;
    //竖屏时的位置
    private int portrait_left = 0;
    /**
     * Saved from the container's margins when the device turns to landscape. On the way back to
     * portrait they are the fallback margins, used when no layoutChange value is pending.
     */
    private int portrait_top = 0;
    //当前ppt是否可移动
    private boolean isPPTViewCanMove;
    //初始化为暂停状态
    private boolean isDoPause;
    //在 SurfaceTextureListener#onSurfaceTextureAvailable 第一次回调时为true
    private boolean isFirstCreated;
    //是否开启画笔
    private boolean isOpenBrush;
    //当前是否为回放模式
    private boolean isPlayback;
    //视频label中的view交换到ppt的label中的索引
    private int[] videoViewSwapIndex;
    //videoView的弹幕索引
    private int videoViewDanmakuIndex;
    //该ppt的弹幕索引
    private int pptViewDanmakuIndex;
    //PPT View加载到ppt的Label中时，在ppt的Label中的添加索引
    private int pptViewIndex;
    //视频view的大小回调是否结束
    private boolean isVideoViewMeasureFinish;
    //等待移动时当前视图模式
    private boolean waitViewCanMove;
    //测量结束前是否有交换位置的请求
    private boolean hasChangeLocationMessage;
    //记忆xy
    private float lastX;
    /**
     * Set on ACTION_DOWN and not updated on move. Event coordinates are local to this view, which
     * moves with its dragged parent, so each move is measured against the down point. ACTION_UP
     * resets both to 0.
     */
    private float lastY;
    //可移动view的父布局尺寸
    private int moveParentViewWidth;
    /**
     * Recorded in reInvalidate from whichever container holds the movable view. prepareForNext
     * writes them back as that container's width and height, and skips this while either is still
     * 0.
     */
    private int moveParentViewHeight;
    //过滤,只第一次reinvalidate
    private boolean isReInvalided;
    //是否为单独直播模式
    private boolean isAlone;
    //是否已请求开始直播
    private boolean isDoStart;
    /**
     * Set by destroy. Both Glide callbacks check it first and return without drawing, retrying or
     * draining the queue.
     */
    private boolean isDoDestroy;
    //当等网络拉取ppt图片的时候，如果来了新的消息，需要先滞留
    private List<PolyvLiveOnSliceParent> onWaitSliceControls;
    /**
     * True while a page's URL lookup, image load or canvas draw is in progress.
     * onDrawSwitchPageFrame and onDrawFirstFrame queue new page events instead of starting another
     * load while it is set. The flag is cleared after a Glide success or final failure, after a
     * failed URL lookup, after drawLastPage, and by clearWaitPageFrame.
     */
    private boolean drawPageLock;
    //当前页数图片
    private PolyvLivePPTDrawEntity lastDrawPage;
    /**
     * Filled by pause() from lastDrawPage. selectDrawPage shows it in live mode while paused, so
     * pages that finish loading during the pause are stored in lastDrawPage but not shown until
     * resume.
     */
    private PolyvLivePPTDrawEntity pauseDrawPage;
    //图片画笔
    private Paint pptPagePaint;
    //当第一次失败时候，尝试再次重新加载图片
    private int reloadBitmapCount;
    /**
     * Glide request manager bound to this view's context. clearWaitPageFrame and destroy call its
     * onDestroy to stop pending image requests.
     */
    private RequestManager requestManager;
    /**
     * Holds one entry per autoId/pageId pair with that page's annotation elements. It is filled by
     * addOnSliceDraw, trimmed by the delete helpers, rebuilt in getPPTContent, and read by
     * drawPaint for the page being drawn.
     */
    private List<PolyvLivePPTDrawEntity> drawEntities;
    //是否已获取ppt内容
    private boolean isGetContentSuccess;
    //回放模式下ppt刷新频率
    private int playbackPPTRate = 1000;
    //缓存oneJson，不需要每次都获取图片地址
    private List<PolyvLiveOneJsonEntity> oneJsonEntities;
    //获取ppt图片地址
    private PolyvLiveOneJson mOneJson;
    //回放模式下ppt数据
    private PolyvLivePPTContent livePPTContent;
    //回放下ppt更新任务句柄
    private ScheduledExecutorService playbackSchedule;
    //回放更新条件
    private PolyvLiveOnSliceParent playbackLastParent;
    //回放ppt数据
    private List<PolyvLivePPTContentEntity> pptData;
    /**
     * Holds the list that pptData held before the most recent setPPTPlaybackData call, for
     * getPrePPTPlaybackData.
     */
    private List<PolyvLivePPTContentEntity> prePptData;
    /**
     * Used by getPPTContent to fetch a live session's annotation history. It is separate from
     * livePPTContent, which fetches playback data, so each fetch can be shut down on its own.
     */
    private PolyvLivePPTContent pptContent;
    //获取图片地址次数
    private int getPicUrlDataCount = 10;
    /**
     * getPicCount caps Glide attempts per page image, counted in reloadBitmapCount.
     * getPicUrlDataCount is the retry count passed to the URL and live-content fetchers.
     * setReconnectCount replaces both.
     */
    private int getPicCount = 12;
    //回放获取数据次数
    private int getPPTPlaybackDataCount = 3;
    /**
     * The listener fields are nulled in destroy. Each call* helper posts to the UI handler and
     * checks the field again when the runnable runs.
     */
    private PolyvLivePPTCanSwapListener mCanSwapListener;
    private PolyvLiveCloseCamListener mCloseCamListener;
    //直播视频view
    private PolyvLiveVideoView mVideoView;
    /**
     * Notified on the UI thread by setLiveType(true).
     */
    private PolyvLiveAloneListener aloneListener;
    //加载错误监听
    private PolyvLivePPTLoadErrorListener mListener;
    //回放视频view
    private PolyvVideoView mPlaybackVideoView;
    //往UI线程post
    private Handler handler = new Handler();
    //直播聊天服务
    private PolyvChatManager mChatManager;

    public PolyvLiveTextureView(@NonNull Context context) {
        this(context, null);
    }

    public PolyvLiveTextureView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so init runs exactly once per instance.
     */
    public PolyvLiveTextureView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void openBrush(boolean isOpen) {
        // Read by drawPaint. Annotations are skipped only when this is false and the session
        // content has been fetched; until the content arrives, strokes are drawn regardless of the
        // brush setting.
        isOpenBrush = isOpen;
    }

    @Override
    public void setLiveType(boolean isAlone) {
        // isAlone also stops drawLastPage and selectDrawPage from painting and makes the live PPT
        // listener ignore events. prepareForNext sets it back to false.
        this.isAlone = isAlone;
        // The listener is checked again inside the runnable because destroy can null it before the
        // post runs.
        if (isAlone) {
            if (this.aloneListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PolyvLiveTextureView.this.aloneListener != null) {
                            aloneListener.callLiveAlone();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setLiveAloneListener(PolyvLiveAloneListener listener) {
        aloneListener = listener;
    }

    @Override
    public void setReconnectCount(int getPicUrlDataCount, int getPicCount, int getPPTPlaybackDataCount) {
        // A negative argument restores the default and zero is accepted. For example, getPicCount
        // 0 makes the first Glide failure compute ++reloadBitmapCount = 1, which is not below 0,
        // so the error is reported with no retry.
        this.getPicUrlDataCount = getPicUrlDataCount < 0 ? 10 : getPicUrlDataCount;
        this.getPicCount = getPicCount < 0 ? 12 : getPicCount;
        this.getPPTPlaybackDataCount = getPPTPlaybackDataCount < 0 ? 3 : getPPTPlaybackDataCount;
    }

    private void init() {
        // The view starts paused, so nothing is drawn live until resume() is called.
        isDoPause = true;
        if (isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // The non-opaque texture lets the views beneath show through wherever no page is drawn,
        // including after clearCanvas wipes it with CLEAR.
        setOpaque(false);
        setWillNotCacheDrawing(true);
        setDrawingCacheEnabled(false);
        // Registers this view for its own surface callbacks. Drawing through lockCanvas is only
        // possible once onSurfaceTextureAvailable has fired.
        setSurfaceTextureListener(this);
        requestManager = Glide.with(getContext());
        mOneJson = new PolyvLiveOneJson();
        livePPTContent = new PolyvLivePPTContent();
        pptContent = new PolyvLivePPTContent();
        oneJsonEntities = new ArrayList<>();
        onWaitSliceControls = new ArrayList<>();
        pptPagePaint = new Paint();
        drawEntities = new ArrayList<>();
        lastDrawPage = new PolyvLivePPTDrawEntity();
        pauseDrawPage = new PolyvLivePPTDrawEntity();
    }

    @Override
    public void pause() {
        isDoPause = true;
        // Copies references from lastDrawPage. Later loads replace lastDrawPage.bitmap with a new
        // object, so the snapshot keeps showing the page that was current at pause time.
        pauseDrawPage.bitmap = lastDrawPage.bitmap;
        pauseDrawPage.autoId = lastDrawPage.autoId;
        pauseDrawPage.pageId = lastDrawPage.pageId;
    }

    @Override
    public synchronized void resume() {
        // Acts only on a paused-to-resumed transition. It draws the last loaded page and then
        // re-applies the pending swap target, because swapLocation skips a swap while paused
        // unless told to ignore the pause.
        if (isDoPause) {
            isDoPause = false;
            drawLastPage();
            doSwapLocation(waitViewCanMove);
        }
    }

    private void drawLastPage() {
        // Draws only when no other draw is running, a page bitmap exists, the view is resumed and
        // not in alone mode. The lock is held during the draw so concurrent page events are
        // queued.
        if (!drawPageLock && lastDrawPage.bitmap != null && !isDoPause && !isAlone) {
            drawPageLock = true;
            // lockCanvas returns null while no surface is available. Nothing is painted then, but
            // the lock is still released and the queue still drained below.
            Canvas canvas = lockCanvas();
            if (canvas != null) {
                // A null source rect takes the whole bitmap, which is stretched to the view's
                // measured size before the strokes for the same page are drawn over it.
                canvas.drawBitmap(lastDrawPage.bitmap, null, new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), pptPagePaint);
                drawPaint(canvas, lastDrawPage.autoId, lastDrawPage.pageId);
                unlockCanvasAndPost(canvas);
            }
            drawPageLock = false;
            // After each finished draw one queued page event is started, so queued events run one
            // after another.
            onDrawWaitPageFrame();
        }
    }

    /**
     * Resumed, it defers to drawLastPage. Paused and not alone, playback draws lastDrawPage,
     * because the playback task keeps loading pages while paused, and live draws the pauseDrawPage
     * snapshot. It does not take drawPageLock.
     */
    private void selectDrawPage() {
        if (!isDoPause) {
            drawLastPage();
        } else if ((isPlayback ? lastDrawPage.bitmap != null : pauseDrawPage.bitmap != null) && !isAlone) {
            Canvas canvas = lockCanvas();
            if (canvas != null) {
                canvas.drawBitmap(isPlayback ? lastDrawPage.bitmap : pauseDrawPage.bitmap, null, new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), pptPagePaint);
                drawPaint(canvas, isPlayback ? lastDrawPage.autoId : pauseDrawPage.autoId, isPlayback ? lastDrawPage.pageId : pauseDrawPage.pageId);
                unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void notiActivityPause() {
    }

    @Override
    public void notiActivityStop() {
    }

    @Override
    public void destroy() {
        destroy(true);
    }

    @Override
    public void destroy(boolean isDisconnect) {
        // Stops both content fetchers and the playback schedule first, so no new callbacks arrive.
        // isDoDestroy then turns any Glide callback already under way into a no-op.
        pptContent.shutdown();
        livePPTContent.shutdown();
        if (playbackSchedule != null) {
            playbackSchedule.shutdownNow();
            playbackSchedule = null;
        }
        isGetContentSuccess = false;
        isDoPause = true;
        isDoDestroy = true;
        mListener = null;
        mCanSwapListener = null;
        mCloseCamListener = null;
        aloneListener = null;
        lastDrawPage.bitmap = null;
        pauseDrawPage.bitmap = null;
        drawEntities.clear();
        mOneJson.shutdown();
        requestManager.onDestroy();
        // In live mode mChatManager is dereferenced, so the live initParams must have run first.
        // The one-argument destroy() passes true and disconnects; false only detaches the PPT data
        // listener.
        if (!isPlayback) {
            if (isDisconnect) {
                mChatManager.disconnect();
            } else {
                mChatManager.setPptDataListener(null);
            }
        }
        Glide.get(getContext().getApplicationContext()).clearMemory();
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
        // Runs on the first availability only. If setFirstLive or setNextLive already set
        // isDoStart, the chat manager is reset and its login delayed here. If the surface came
        // first, those methods do this themselves, so login is triggered by whichever happens
        // second.
        if (!isFirstCreated) {//重置状态
            isFirstCreated = !isFirstCreated;
            if (isDoStart) {
                mChatManager.reset();
                mChatManager.delayLogin();
            }
        }
        // Repaints the current page onto the available surface, subject to the same pause, alone
        // and bitmap checks as any other draw.
        drawLastPage();
        // Adds a one-shot global layout listener so reInvalidate runs after the first layout. The
        // listener then removes itself, using the pre-Jelly Bean removal method on older devices.
        if (!isReInvalided) {//只有第一次reInvalidate
            isReInvalided = true;
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    reInvalidate();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Posts the error to the UI thread and checks mListener again there, since destroy may have
     * nulled it in between.
     */
    private void callonError(final String failTips, final int code) {
        if (mListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onError(failTips, code);
                    }
                }
            });
        }
    }

    /**
     * Only the value 1 is reported as closed; any other value, including -1, gives false.
     */
    private void callonCloseCam(final int isCloseCam) {
        if (mCloseCamListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCloseCamListener != null) {
                        mCloseCamListener.isCamClosed(isCloseCam == 1);
                    }
                }
            });
        }
    }

    /**
     * Linear search of the cached URL lists by autoId, returning -1 when the deck has not been
     * fetched yet.
     */
    private int indexOfOneJsonEntity(long autoId) {
        if (oneJsonEntities.size() > 0) {
            for (int i = 0; i < oneJsonEntities.size(); i++) {
                if (oneJsonEntities.get(i).autoId == autoId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Used for onSliceID and onSliceStart events. On the UI thread it first cancels pending URL
     * and image work and empties the queue, so the new first frame replaces any page switches
     * still waiting. Since the clear also releases drawPageLock, the synchronized block then
     * normally starts the load directly.
     */
    private void onDrawFirstFrame(final PolyvLiveOnSliceParent onSliceParent, final long autoId, final int pageId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                //清除滞留的所有消息
                clearWaitPageFrame();
                synchronized (PolyvLiveTextureView.this) {
                    if (drawPageLock) {//绘制的时侯，就把当前消息加入等待序列中。
                        onWaitSliceControls.add(onSliceParent);
                    } else {
                        getPPTPicturesAndDraw(autoId, pageId);
                    }
                }
            }
        });
    }

    /**
     * Takes drawPageLock before anything else; every outcome path releases it except while a Glide
     * retry is in progress. pageId indexes the deck's imageUrls list directly, so pageId 3 loads
     * the fourth URL. The bitmap is requested at the view's measured size, and
     * GlideRequestListener draws it when it arrives.
     */
    private void getPPTPicturesAndDraw(final long autoId, final int pageId) {
        drawPageLock = true;
        int index = indexOfOneJsonEntity(autoId);
        if (index > -1) {
            PolyvLiveOneJsonEntity entity = oneJsonEntities.get(index);
            String url = entity.images.imageUrls.get(pageId);
            requestManager.load(url)
                    .asBitmap()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new GlideRequestListener(autoId, pageId))
                    .into(getMeasuredWidth(), getMeasuredHeight());
        } else {
            // The URL list for an uncached autoId is fetched with up to getPicUrlDataCount retries
            // before the image load starts.
            mOneJson.getPPTPictures(autoId, getPicUrlDataCount, new PolyvLiveOneJsonListener() {
                @Override
                public void success(PolyvLiveOneJsonEntity entity) {
                    // Caching the deck means later pages with the same autoId skip the URL fetch
                    // and load the image at once.
                    oneJsonEntities.add(entity);
                    String url = entity.images.imageUrls.get(pageId);
                    requestManager.load(url)
                            .asBitmap()
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(new GlideRequestListener(autoId, pageId))
                            .into(getMeasuredWidth(), getMeasuredHeight());
                }

                @Override
                public void fail(final String failTips, final int code) {
                    // Releases the lock and reports the failure. Queued events stay in
                    // onWaitSliceControls until a later finished draw drains them.
                    drawPageLock = false;
                    callonError(String.format("获取ppt图片数据失败(%s)", failTips), code);
                }
            });
        }
    }

    /**
     * Synchronized on the view so the lock test and the queueing or start happen together. It can
     * be called from the chat thread, the playback scheduler thread and onDrawWaitPageFrame.
     * Unlike onDrawFirstFrame, it keeps pending work and appends the new event while a load is
     * running.
     */
    private synchronized void onDrawSwitchPageFrame(final PolyvLiveOnSliceParent onSliceParent, final long autoId, final int pageId) {
        if (drawPageLock) {//绘制的时侯，就把当前消息加入等待序列中。
            onWaitSliceControls.add(onSliceParent);
        } else {
            getPPTPicturesAndDraw(autoId, pageId);
        }
    }

    @Override
    public boolean isPPTViewCanMove() {
        return isPPTViewCanMove;
    }

    @Override
    public boolean isResumeStatus() {
        return !isDoPause;
    }

    /**
     * While the PPT sits in the movable container, saves that container's margins and pins it to
     * the top right of its own parent. For example, a parent 1080 wide and a container 360 wide
     * give leftMargin 720 and topMargin 0. Parents other than RelativeLayout, LinearLayout or
     * FrameLayout leave the layout unchanged.
     */
    @Override
    public void videoViewPPTLiveLayoutChange() {
        if (isPPTViewCanMove) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams layoutParams = null;
                    if (getParent().getParent() instanceof RelativeLayout) {
                        layoutParams = (RelativeLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else if (getParent().getParent() instanceof LinearLayout) {
                        layoutParams = (LinearLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else if (getParent().getParent() instanceof FrameLayout) {
                        layoutParams = (FrameLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else {
                        return;
                    }
                    layoutChange_left = layoutParams.leftMargin;
                    layoutChange_top = layoutParams.topMargin;
                    layoutParams.topMargin = 0;
                    layoutParams.leftMargin = ((View) getParent().getParent()).getMeasuredWidth() - layoutParams.width;
                    ((View) getParent()).setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Restores the saved margins, clamped so the container stays inside its parent. For example, a
     * saved top of 1500 with a parent 1920 high and a container 480 high gives min(1500, 1440) =
     * 1440. Both saved values then return to -1.
     */
    @Override
    public void videoViewPPTLiveLayoutResume() {
        if (isPPTViewCanMove && layoutChange_top > -1 && layoutChange_left > -1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams layoutParams = null;
                    if (getParent().getParent() instanceof RelativeLayout) {
                        layoutParams = (RelativeLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else if (getParent().getParent() instanceof LinearLayout) {
                        layoutParams = (LinearLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else if (getParent().getParent() instanceof FrameLayout) {
                        layoutParams = (FrameLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else {
                        return;
                    }
                    layoutParams.topMargin = Math.min(layoutChange_top, ((View) getParent().getParent()).getMeasuredHeight() - layoutParams.height);
                    layoutParams.leftMargin = Math.min(layoutChange_left, ((View) getParent().getParent()).getMeasuredWidth() - layoutParams.width);
                    ((View) getParent()).setLayoutParams(layoutParams);

                    layoutChange_left = -1;
                    layoutChange_top = -1;
                }
            });
        }
    }

    /**
     * Repositions the movable container after rotation. The long side of the parent's measured
     * size is used as the portrait height and the short side as the portrait width, so the clamp
     * fits portrait whichever way the parent was last measured.
     */
    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPPTViewCanMove) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams layoutParams = null;
                    if (getParent().getParent() instanceof RelativeLayout) {
                        layoutParams = (RelativeLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else if (getParent().getParent() instanceof LinearLayout) {
                        layoutParams = (LinearLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else if (getParent().getParent() instanceof FrameLayout) {
                        layoutParams = (FrameLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else {
                        return;
                    }


                    final int winH = ((View) getParent().getParent()).getMeasuredHeight();
                    final int winW = ((View) getParent().getParent()).getMeasuredWidth();
                    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // The saved layoutChange margin wins over the stored portrait one when it
                        // is set. For example, portrait_top 1800 with max side 1920 and height 480
                        // is clamped to 1440.
                        layoutParams.topMargin = Math.min(layoutChange_top > -1 ? layoutChange_top : portrait_top, Math.max(winH, winW) - layoutParams.height);
                        layoutParams.leftMargin = Math.min(layoutChange_left > -1 ? layoutChange_left : portrait_left, Math.min(winH, winW) - layoutParams.width);
                        ((View) getParent()).setLayoutParams(layoutParams);
                    } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Entering landscape saves the portrait margins, then pins the container
                        // to the top right of the long side. For example, 1920 wide minus a
                        // 360-wide container gives leftMargin 1560.
                        portrait_left = layoutParams.leftMargin;
                        portrait_top = layoutParams.topMargin;

                        layoutParams.topMargin = 0;
                        layoutParams.leftMargin = Math.max(winH, winW) - layoutParams.width;
                        ((View) getParent()).setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    /**
     * These accessors expose the saved margins used by the layout-change, layout-resume and
     * orientation handlers.
     */
    @Override
    public int getLayoutChange_left() {
        return layoutChange_left;
    }

    @Override
    public void setLayoutChange_left(int layoutChange_left) {
        this.layoutChange_left = layoutChange_left;
    }

    @Override
    public int getLayoutChange_top() {
        return layoutChange_top;
    }

    @Override
    public void setLayoutChange_top(int layoutChange_top) {
        this.layoutChange_top = layoutChange_top;
    }

    @Override
    public int getPortrait_left() {
        return portrait_left;
    }

    @Override
    public void setPortrait_left(int portrait_left) {
        this.portrait_left = portrait_left;
    }

    @Override
    public int getPortrait_top() {
        return portrait_top;
    }

    @Override
    public void setPortrait_top(int portrait_top) {
        this.portrait_top = portrait_top;
    }

    @Override
    public void videoViewMeasureFinish() {
        // Layout swaps are deferred until this flag is set. A swap requested earlier is replayed
        // once, with the latest target stored in waitViewCanMove, and listeners are then told
        // swapping is possible. prepareForNext clears the flag and reports false.
        isVideoViewMeasureFinish = true;
        if (hasChangeLocationMessage) {
            hasChangeLocationMessage = !hasChangeLocationMessage;
            doSwapLocation(waitViewCanMove);
        }
        callOnCanSwap(true);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // The stored bitmap was loaded at the old size, but it is drawn into a rect of the new
        // measured size, so it is rescaled rather than reloaded.
        selectDrawPage();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the framework release the SurfaceTexture itself once it is
        // destroyed.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Starts at most one queued event, in arrival order, and only while no draw is running. Open
     * and switchpage Control events go through onDrawSwitchPageFrame. ID and Start events go
     * through onDrawFirstFrame, which also drops the rest of the queue. Only switchpage controls
     * are ever queued, because every caller of onDrawSwitchPageFrame passes that type.
     */
    private synchronized void onDrawWaitPageFrame() {
        if (!drawPageLock && onWaitSliceControls.size() > 0) {
            //有遗留的消息，取第一条再次绘制
            PolyvLiveOnSliceParent onSliceParent = onWaitSliceControls.remove(0);
            if (onSliceParent instanceof PolyvLiveOnSliceOpen) {
                PolyvLiveOnSliceOpen onSliceOpen = (PolyvLiveOnSliceOpen) onSliceParent;
                onDrawSwitchPageFrame(onSliceOpen, onSliceOpen.data.autoId, onSliceOpen.data.pageId);
            } else if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                PolyvLiveOnSliceControl onSliceControl = (PolyvLiveOnSliceControl) onSliceParent;
                onDrawSwitchPageFrame(onSliceControl, onSliceControl.data.autoId, onSliceControl.data.pageId);
            } else if (onSliceParent instanceof PolyvLiveOnSliceID) {
                PolyvLiveOnSliceID onSliceID = (PolyvLiveOnSliceID) onSliceParent;
                onDrawFirstFrame(onSliceID, onSliceID.data.autoId, onSliceID.data.pageId);
            } else if (onSliceParent instanceof PolyvLiveOnSliceStart) {
                PolyvLiveOnSliceStart onSliceStart = (PolyvLiveOnSliceStart) onSliceParent;
                onDrawFirstFrame(onSliceStart, onSliceStart.data.autoId, onSliceStart.data.pageId);
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    //画笔作图
    private void drawPaint(Canvas canvas, long autoId, int pageId) {
        if (!isOpenBrush && isGetContentSuccess) {//未开启画笔时不绘制
            return;
        }
        //页
        for (int drawIndex = 0; drawIndex < drawEntities.size(); drawIndex++) {
            PolyvLivePPTDrawEntity drawEntity = drawEntities.get(drawIndex);
            if (autoId != drawEntity.autoId || pageId != drawEntity.pageId) {//只画当前页
                continue;
            }
            List<PolyvLiveOnSliceDraw> onSliceDraws = drawEntity.onSliceDraws;
            //元素
            for (int onSliceDrawIndex = 0; onSliceDrawIndex < onSliceDraws.size(); onSliceDrawIndex++) {
                PolyvLiveOnSliceDraw onSliceDraw = onSliceDraws.get(onSliceDrawIndex);
                // The paint is shared with the bitmap draws and is reconfigured per element, with
                // each shape branch setting its own style, colour and stroke width.
                pptPagePaint.setAntiAlias(true);
                pptPagePaint.setStyle(Paint.Style.STROKE);
                pptPagePaint.setColor(Color.parseColor(onSliceDraw.data.color));
                if ("line".equals(onSliceDraw.data.type)) {
                    pptPagePaint.setDither(true);
                    pptPagePaint.setStrokeJoin(Paint.Join.ROUND);
                    pptPagePaint.setStrokeCap(Paint.Cap.ROUND);
                    pptPagePaint.setStrokeWidth(onSliceDraw.data.size);
                    // -1 marks that there is no previous point yet, so each point after the first
                    // is joined to the one before it. Three points give two segments.
                    float startX = -1;
                    float startY = -1;
                    for (int i = 0; i < onSliceDraw.data.points.size(); i++) {
                        PolyvLiveOnSliceDraw.Point point = onSliceDraw.data.points.get(i);
                        float clientWidth = onSliceDraw.data.clientWidth + 0.0F;
                        float pointX = ((View) getParent()).getWidth() * point.x / clientWidth;
                        float clientHeight = onSliceDraw.data.clientHeight + 0.0F;
                        float pointY = ((View) getParent()).getHeight() * point.y / clientHeight;
                        if (startX != -1 && startY != -1) {
                            canvas.drawLine(startX, startY, pointX, pointY, pptPagePaint);
                        }
                        startX = pointX;
                        startY = pointY;
                    }
                } else if ("rect".equals(onSliceDraw.data.type) || "circ".equals(onSliceDraw.data.type)) {
                    // The first point is one corner and the second the opposite corner; later
                    // points are ignored. With only one point the stop coordinates stay -1.
                    pptPagePaint.setStrokeWidth(onSliceDraw.data.size);
                    float startX = -1;
                    float startY = -1;
                    float stopX = -1;
                    float stopY = -1;
                    for (int i = 0; i < onSliceDraw.data.points.size(); i++) {
                        PolyvLiveOnSliceDraw.Point point = onSliceDraw.data.points.get(i);
                        if (i == 0) {
                            float clientWidth = onSliceDraw.data.clientWidth + 0.0F;
                            startX = ((View) getParent()).getWidth() * point.x / clientWidth;
                            float clientHeight = onSliceDraw.data.clientHeight + 0.0F;
                            startY = ((View) getParent()).getHeight() * point.y / clientHeight;
                        } else if (i == 1) {
                            float clientWidth = onSliceDraw.data.clientWidth + 0.0F;
                            stopX = ((View) getParent()).getWidth() * point.x / clientWidth;
                            float clientHeight = onSliceDraw.data.clientHeight + 0.0F;
                            stopY = ((View) getParent()).getHeight() * point.y / clientHeight;
                        }
                    }
                    if ("rect".equals(onSliceDraw.data.type)) {
                        canvas.drawRect(startX, startY, stopX, stopY, pptPagePaint);
                    } else if ("circ".equals(onSliceDraw.data.type)) {
                        // The oval's bounds pass through an int Rect, so fractional coordinates
                        // are truncated before drawing.
                        canvas.drawOval(new RectF(new Rect((int) startX, (int) startY, (int) stopX, (int) stopY)), pptPagePaint);
                    }
                } else if ("text".equals(onSliceDraw.data.type)) {
                    pptPagePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    pptPagePaint.setFakeBoldText(true);
                    pptPagePaint.setStrokeWidth(0);
                    float clientWidth = onSliceDraw.data.clientWidth + 0.0F;
                    float xScale = clientWidth / ((View) getParent()).getWidth();
                    float clientHeight = onSliceDraw.data.clientHeight + 0.0F;
                    float yScale = clientHeight / ((View) getParent()).getHeight();
                    // Scale is sender size divided by parent size on each axis, and the size
                    // factor is 1 + max(max(-0.4, 1.4 - xScale), max(-0.4, 1.4 - yScale)). Equal
                    // sizes give 1.4, so size 20 becomes 28. A 1000 sender over a 500 parent on
                    // both axes gives -0.6, floored to -0.4, so 20 becomes 12.
                    int textSize = (int) ((1 + Math.max(Math.max(-0.4F, 1.4F - xScale), Math.max(-0.4F, 1.4F - yScale))) * onSliceDraw.data.size);
                    pptPagePaint.setTextSize(textSize);
                    PolyvLiveOnSliceDraw.Point point = onSliceDraw.data.points.get(0);
                    float startX = ((View) getParent()).getWidth() * point.x / clientWidth;
                    float startY = ((View) getParent()).getHeight() * point.y / clientHeight;
                    // The baseline is moved down by the text size so the sent point acts as the
                    // top-left of the text.
                    canvas.drawText(onSliceDraw.data.content, startX, startY + textSize, pptPagePaint);
                }
            }
        }
    }

    /**
     * Carries the autoId and pageId the request was made for, so a successful load is recorded in
     * lastDrawPage under the right page.
     */
    private class GlideRequestListener implements RequestListener<String, Bitmap> {

        public long autoId;
        public int pageId;

        public GlideRequestListener(long autoId, int pageId) {
            this.autoId = autoId;
            this.pageId = pageId;
        }

        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            // After destroy, a failure is swallowed without retrying or reporting. Returning true
            // tells Glide the failure has been handled.
            if (isDoDestroy) {
                return true;
            }
            // When newer page events are waiting, the failed page is abandoned without retrying
            // and the next queued event is started.
            if (onWaitSliceControls.size() > 0) {
                //有遗留的消息时不再重试，直接绘制遗留的消息
                reloadBitmapCount = 0;
                drawPageLock = false;
                onDrawWaitPageFrame();
            } else {
                // Counts attempts until getPicCount. With the default 12, failures 1 to 11 restart
                // the same request and the 12th resets the counter and reports 2004. The lock is
                // kept during a restart, so other page events keep queueing.
                if (++reloadBitmapCount < getPicCount) {//加载失败，重新加载
                    target.getRequest().begin();
                    return true;
                } else {
                    reloadBitmapCount = 0;
                }
                drawPageLock = false;
                callonError(String.format("ppt图片加载失败(%s)", e == null ? "null" : e.getMessage()), 2004);
            }
            return true;
        }

        @Override
        public boolean onResourceReady(final Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            if (isDoDestroy) {
                return true;
            }
            reloadBitmapCount = 0;
            // The page is recorded even when it is not drawn, so resume or a later selectDrawPage
            // can show it.
            lastDrawPage.bitmap = resource;
            lastDrawPage.autoId = autoId;
            lastDrawPage.pageId = pageId;
            // The condition reads as !isDoPause || (isPlayback && !isAlone). A resumed view draws,
            // and playback also draws while paused as long as it is not in alone mode.
            if (!isDoPause || isPlayback && !isAlone) {
                Canvas canvas = lockCanvas();
                if (canvas != null) {
                    canvas.drawBitmap(resource, null, new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), pptPagePaint);
                    drawPaint(canvas, autoId, pageId);
                    unlockCanvasAndPost(canvas);
                }
            }
            drawPageLock = false;
            onDrawWaitPageFrame();
            return true;
        }


    }

    /**
     * Clears on-screen items and sets visibility on the danmaku view, taken as the first child of
     * a danmaku container. While the PPT is movable, the container is child videoViewDanmakuIndex
     * of the video view's current parent. Otherwise it is child pptViewDanmakuIndex of this view's
     * parent. An index of -1 disables either case.
     */
    private void setDanmakuVisibility(final int visibility) {
        handler.post(new Runnable() {
            private View getDanmakuView(ViewGroup viewGroup) {
                return viewGroup.getChildAt(0);
            }

            @Override
            public void run() {
                if (isPPTViewCanMove && videoViewDanmakuIndex != -1) {
                    ViewGroup viewGroup = (ViewGroup) getVideoViewParent().getChildAt(videoViewDanmakuIndex);
                    View danmakuView = getDanmakuView(viewGroup);
                    if (danmakuView != null) {
                        if (danmakuView instanceof DanmakuSurfaceView) {
                            ((DanmakuSurfaceView) danmakuView).clearDanmakusOnScreen();
                        } else if (danmakuView instanceof DanmakuTextureView) {
                            ((DanmakuTextureView) danmakuView).clearDanmakusOnScreen();
                        } else if (danmakuView instanceof DanmakuView) {
                            ((DanmakuView) danmakuView).clearDanmakusOnScreen();
                        }
                        danmakuView.setVisibility(visibility);
                    }
                } else if (!isPPTViewCanMove && pptViewDanmakuIndex != -1) {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getParent()).getChildAt(pptViewDanmakuIndex);
                    View danmakuView = getDanmakuView(viewGroup);
                    if (danmakuView != null) {
                        if (danmakuView instanceof DanmakuSurfaceView) {
                            ((DanmakuSurfaceView) danmakuView).clearDanmakusOnScreen();
                        } else if (danmakuView instanceof DanmakuTextureView) {
                            ((DanmakuTextureView) danmakuView).clearDanmakusOnScreen();
                        } else if (danmakuView instanceof DanmakuView) {
                            ((DanmakuView) danmakuView).clearDanmakusOnScreen();
                        }
                        danmakuView.setVisibility(visibility);
                    }
                }
            }
        });
    }

    /**
     * While the PPT is movable, its parent frame is toggled instead of this view, because it also
     * holds the danmaku. While it is fixed, the video view's parent is toggled instead of the
     * video view. Null views are skipped.
     */
    private void setViewVisibility(final int visibility, final View... views) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (View tmpView : views) {
                    if (tmpView != null) {
                        if (isPPTViewCanMove) {
                            if (tmpView.equals(PolyvLiveTextureView.this)) {
                                //ppt与弹幕是同在一个FrameLayout上
                                ((View) getParent()).setVisibility(visibility);
                            } else {
                                tmpView.setVisibility(visibility);
                            }
                        } else {
                            if (tmpView.equals(isPlayback ? mPlaybackVideoView : mVideoView)) {
                                getVideoViewParent().setVisibility(visibility);
                            } else {
                                tmpView.setVisibility(visibility);
                            }
                        }
                    }
                }
            }
        });
        // swapLocation refuses to act unless both views and their parents are visible, so a swap
        // held back while they were hidden is re-applied here. Its own post comes after the
        // visibility runnable on the same handler.
        if (visibility == View.VISIBLE) {//全显示，再检查一遍位置是否对应弹幕
            doSwapLocation(waitViewCanMove);
        }
    }

    /**
     * Types 1, 2 and 3 behave alike and only differ in the views passed. Type 4 affects the
     * danmaku alone and 5 both. Unknown types fall back to the plain view path.
     */
    private void setViewVisibility(int visibility, int type, View... views) {
        switch (type) {
            case 2://视频view
                setViewVisibility(visibility, views);
                break;
            case 3://ppt+视频
                setViewVisibility(visibility, views);
                break;
            case 4:
                setDanmakuVisibility(visibility);
                break;
            case 5:
                setDanmakuVisibility(visibility);
                setViewVisibility(visibility, views);
                break;
            case 1://ppt
            default:
                setViewVisibility(visibility, views);
                break;
        }
    }


    @Override
    public void hideView(int type) {//界面显示相关
        // INVISIBLE keeps the views' layout space. Type 4 passes no views, and unknown types do
        // nothing.
        switch (type) {
            case 1://ppt
                setViewVisibility(View.INVISIBLE, type, this);
                break;
            case 2://视频view
                setViewVisibility(View.INVISIBLE, type, isPlayback ? mPlaybackVideoView : mVideoView);
                break;
            case 3://ppt+视频
                setViewVisibility(View.INVISIBLE, type, this, isPlayback ? mPlaybackVideoView : mVideoView);
                break;
            case 4://弹幕
                setViewVisibility(View.INVISIBLE, type);
                break;
            case 5://ppt+视频+弹幕
                setViewVisibility(View.INVISIBLE, type, this, isPlayback ? mPlaybackVideoView : mVideoView);
                break;
            default:
                break;
        }
    }

    @Override
    public void showView(int type) {//界面显示相关
        // Mirrors hideView with VISIBLE. Every showing path also re-applies the pending layout
        // swap through setViewVisibility.
        switch (type) {
            case 1://ppt
                setViewVisibility(View.VISIBLE, type, this);
                break;
            case 2://视频view
                setViewVisibility(View.VISIBLE, type, isPlayback ? mPlaybackVideoView : mVideoView);
                break;
            case 3://ppt+视频
                setViewVisibility(View.VISIBLE, type, this, isPlayback ? mPlaybackVideoView : mVideoView);
                break;
            case 4://弹幕
                setViewVisibility(View.VISIBLE, type);
                break;
            case 5://ppt+视频+弹幕
                setViewVisibility(View.VISIBLE, type, this, isPlayback ? mPlaybackVideoView : mVideoView);
                break;
            default:
                break;
        }
    }

    @Override
    public void setVideoViewSwapToLayoutIndex(int[] swapIndex, int danmakuIndex) {
        // swapIndex holds one target position per child of the video view's parent. At swap time
        // null reports 2001 and a length differing from that child count reports 2002.
        // danmakuIndex -1 disables danmaku handling on that side.
        videoViewSwapIndex = swapIndex;
        videoViewDanmakuIndex = danmakuIndex;
    }


    @Override
    public void setPPTViewDefaultIndex(int pptViewIndex, int pptViewDanmakuIndex) {
        // pptViewIndex is this view's position in its own container. When video children are moved
        // in, target indices above it are shifted by one to leave its slot.
        this.pptViewIndex = pptViewIndex;
        this.pptViewDanmakuIndex = pptViewDanmakuIndex;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dragging is handled only while the PPT is in the movable container and the active video
        // view's gesture flag is set. In that case every event is consumed.
        if (isPPTViewCanMove && isNeedGestureDetector()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastX = event.getX();
                lastY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float curX = event.getX();
                float curY = event.getY();
                //要移动的距离
                int moveLeft = (int) (curX - lastX);
                int moveTop = (int) (curY - lastY);
                View parent = (View) getParent();
                int left = parent.getLeft() + moveLeft;
                int top = parent.getTop() + moveTop;
                //控制在屏幕内
                //右下边框移动越界（右侧已超过win）
                //左上边框移动越界（左侧小于0）
                int rightMax = ((View) parent.getParent()).getMeasuredWidth();
                int downMax = ((View) parent.getParent()).getMeasuredHeight();
                // Each edge is clamped only in the direction of motion. For example, right 1000
                // inside rightMax 1080 with moveLeft 120 would reach 1120, so left advances by 80
                // instead.
                if (moveLeft < 0 && left < 0) {
                    left = 0;
                }
                if (moveTop < 0 && top < 0) {
                    top = 0;
                }
                if (moveLeft > 0 && parent.getRight() + moveLeft > rightMax) {
                    //当前右下坐标（宽，高）+move，大于win宽高
                    int leftMax = rightMax - parent.getRight();
                    left = parent.getLeft() + leftMax;
                }
                if (moveTop > 0 && parent.getBottom() + moveTop > downMax) {
                    int topMax = downMax - parent.getBottom();
                    top = parent.getTop() + topMax;
                }
                ViewGroup.MarginLayoutParams layoutParams = null;
                if (getParent().getParent() instanceof RelativeLayout) {
                    layoutParams = (RelativeLayout.LayoutParams) parent.getLayoutParams();
                } else if (getParent().getParent() instanceof LinearLayout) {
                    layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
                } else if (getParent().getParent() instanceof FrameLayout) {
                    layoutParams = (FrameLayout.LayoutParams) parent.getLayoutParams();
                } else {
                    // With an unsupported grandparent type the event is still consumed, but the
                    // container does not move.
                    return true;
                }
                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                parent.setLayoutParams(layoutParams);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                lastX = 0;
                lastY = 0;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows both sides before a swap and stores their previous visibility: slot 0 for the PPT side
     * and slot 1 for the video side. The overload below writes the slots back after the swap.
     * Which view is toggled follows the same parent-or-self rule as setViewVisibility.
     */
    private void setAllViewVisibility(int visibility, int[] visibilities) {
        View[] views = {this, isPlayback ? mPlaybackVideoView : mVideoView};
        for (View view : views) {
            if (view != null) {
                if (isPPTViewCanMove) {
                    //当前ppt在videoView的label中
                    if (view.equals(PolyvLiveTextureView.this)) {
                        //ppt与弹幕是同在一个FrameLayout上
                        visibilities[0] = ((View) getParent()).getVisibility();
                        ((View) getParent()).setVisibility(visibility);
                    } else {
                        visibilities[1] = view.getVisibility();
                        view.setVisibility(visibility);
                    }
                } else {
                    //当前ppt在ppt的Label中
                    if (view.equals(isPlayback ? mPlaybackVideoView : mVideoView)) {
                        visibilities[1] = getVideoViewParent().getVisibility();
                        getVideoViewParent().setVisibility(visibility);
                    } else {
                        visibilities[0] = view.getVisibility();
                        view.setVisibility(visibility);
                    }
                }
            }
        }
    }

    private void setAllViewVisibility(int[] visibilities) {
        View[] views = {this, isPlayback ? mPlaybackVideoView : mVideoView};
        for (View view : views) {
            if (view != null) {
                if (isPPTViewCanMove) {
                    if (view.equals(PolyvLiveTextureView.this)) {
                        ((View) getParent()).setVisibility(visibilities[0]);
                    } else {
                        view.setVisibility(visibilities[1]);
                    }
                } else {
                    if (view.equals(isPlayback ? mPlaybackVideoView : mVideoView)) {
                        getVideoViewParent().setVisibility(visibilities[1]);
                    } else {
                        view.setVisibility(visibilities[0]);
                    }
                }
            }
        }
    }

    @Override
    public void setCanSwapListener(PolyvLivePPTCanSwapListener listener) {
        mCanSwapListener = listener;
    }

    /**
     * Posts the flag to the UI thread and checks the listener again there, since destroy can null
     * it.
     */
    private void callOnCanSwap(final boolean canSwap) {
        if (mCanSwapListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCanSwapListener != null) {
                        mCanSwapListener.canSwap(canSwap);
                    }
                }
            });
        }
    }

    @Override
    public boolean waittingSwapLocationSur() {
        // Requests the PPT-movable layout, ignoring pause and showing both sides while views are
        // moved.
        return waittingSwapLocation(true, true);
    }

    private boolean waittingSwapLocation(final boolean isPPTCanMove, final boolean isWaittingSetting) {
        // Returns false and records nothing until the video view's measurement has finished.
        // Otherwise it stores the target and posts the swap with the pause ignored and visibility
        // forced.
        if (!isVideoViewMeasureFinish) {
            return false;
        }
        waitViewCanMove = isPPTCanMove;
        handler.post(new Runnable() {
            @Override
            public void run() {
                swapLocation(isPPTCanMove, true, true, isWaittingSetting);
            }
        });
        return true;
    }

    @Override
    public boolean swapLocation(boolean isPPTCanMove) {
        // Same as waittingSwapLocationSur but with a caller-chosen target. It returns false when
        // the swap could not be scheduled yet.
        return waittingSwapLocation(isPPTCanMove, false);
    }

    /**
     * 只能在UI调用
     */
    private void swapLocation(boolean isPPTViewCanMove, boolean isIgnorePause, boolean isSetVisibility) {
        swapLocation(isPPTViewCanMove, isIgnorePause, isSetVisibility, false);
    }

    private void swapLocation(boolean isPPTViewCanMove, boolean isIgnorePause, boolean isSetVisibility, boolean isWaittingSetting) {
        // Does nothing when already in the requested layout, which lets callers re-apply
        // waitViewCanMove repeatedly.
        if (this.isPPTViewCanMove == isPPTViewCanMove) {
            return;
        }
        // Filled only when isSetVisibility is true; the restore below is guarded by the same flag.
        int[] visibilities = new int[2];
        //先显示组件
        if (isSetVisibility) {
            setAllViewVisibility(View.VISIBLE, visibilities);
        }
        if (getVisibility() != View.VISIBLE ||
                ((View) getParent()).getVisibility() != View.VISIBLE ||
                getVideoViewVisibility() != View.VISIBLE ||
                getVideoViewParent().getVisibility() != View.VISIBLE) {//只有当双方同时为显示状态才操作
            return;
        }
        // A null index table reverts the pending target to the current layout, so later re-applies
        // stop retrying, and reports 2001.
        if (videoViewSwapIndex == null) {//未设置交换配置
            waitViewCanMove = this.isPPTViewCanMove;
            callonError(String.format("videoView交换索引不能为空(%s)", "videoViewSwapIndex is " + videoViewSwapIndex), 2001);
            return;
        }
        ViewGroup videoViewParent = getVideoViewParent();
        ViewGroup parent = (ViewGroup) getParent();
        if (isPPTViewCanMove) {
            int videoViewLabelCount = videoViewParent.getChildCount();
            if (videoViewLabelCount != videoViewSwapIndex.length) {//数量不对应
                waitViewCanMove = this.isPPTViewCanMove;
                callonError(String.format("videoView交换索引设置错误(%s)", "videoView parent getChildCount is " + videoViewLabelCount + ", but swapIndexCount is " + videoViewSwapIndex.length), 2002);
                return;
            }
            if (isDoPause && !isIgnorePause) {
                return;
            }
            // Always takes child 0, because each removal shifts the rest down. Targets above
            // pptViewIndex are shifted by one. For example, pptViewIndex 1 and swapIndex {0, 2}
            // insert the first child at 0 and the second at 3.
            for (int i = 0; i < videoViewLabelCount; i++) {
                View videoChildViewRemove = videoViewParent.getChildAt(0);
                videoViewParent.removeView(videoChildViewRemove);
                if (videoChildViewRemove == (isPlayback ? mPlaybackVideoView : mVideoView)) {
                    IRenderView renderView = getVideoViewRenderView();
                    // The video's SurfaceView is a media overlay only while it sits in the movable
                    // container over the PPT. Here it leaves that container, so the flag is turned
                    // off.
                    if (renderView instanceof SurfaceRenderView) {
                        ((SurfaceRenderView) renderView).setZOrderMediaOverlay(false);
                    }
                }
                parent.addView(videoChildViewRemove, videoViewSwapIndex[i] > pptViewIndex ? videoViewSwapIndex[i] + 1 : videoViewSwapIndex[i]);
            }
            // In live mode false selects AR_ASPECT_FIT_PARENT and true AR_ASPECT_FILL_PARENT;
            // playback passes 1 or 0 to its own setAspectRatio.
            setVideoViewAspectRatio(false);
            parent.removeView(this);
            // The PPT goes in at index 0 of the video's old container, beneath that container's
            // other children.
            videoViewParent.addView(this, 0);
            // Re-attaches the danmaku view in its container so its surface is recreated above the
            // newly placed views.
            reInvalidatePptDanmaku(parent, true);
        } else {
            if (isDoPause && !isIgnorePause) {
                return;
            }
            List<View> videoViewLabelChild = new ArrayList<>();
            // Every child to move back is looked up by index before anything is removed, because
            // removals would shift the remaining indices.
            for (int i = 0; i < videoViewSwapIndex.length; i++) {
                View videoChildViewRemove = videoViewParent.getChildAt(videoViewSwapIndex[i]);
                videoViewLabelChild.add(videoChildViewRemove);
            }
            parent.removeView(this);
            // The PPT returns to its recorded slot in the container the video children are
            // leaving.
            videoViewParent.addView(this, pptViewIndex);
            for (int i = 0; i < videoViewLabelChild.size(); i++) {
                View videoChildViewRemove = videoViewLabelChild.get(i);
                videoViewParent.removeView(videoChildViewRemove);
                if (videoChildViewRemove == (isPlayback ? mPlaybackVideoView : mVideoView)) {
                    IRenderView renderView = getVideoViewRenderView();
                    if (renderView instanceof SurfaceRenderView) {
                        ((SurfaceRenderView) renderView).setZOrderMediaOverlay(true);
                    }
                }
                // Moved children are inserted in list order at 0, 1, 2 of the PPT's old container,
                // which is now the movable one.
                parent.addView(videoChildViewRemove, i);
            }
            setVideoViewAspectRatio(true);

            reInvalidateVideoViewDanmaku(videoViewParent, true);
        }
        // The flag changes only after a completed swap. Every early return leaves it as it was, so
        // a later request retries.
        this.isPPTViewCanMove = isPPTViewCanMove;
        if (isSetVisibility) {//恢复组件的显示状态
            setAllViewVisibility(visibilities);
        }
    }

    /**
     * Posts the UI-only swap with visibility left untouched; pause is ignored only if the caller
     * says so.
     */
    private void swapLocation(final boolean isPPTCanMove, final boolean isIgnorePause) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                swapLocation(isPPTCanMove, isIgnorePause, false);
            }
        });
    }

    private void doSwapLocation(final boolean isPPTViewCanMove) {
        doSwapLocation(isPPTViewCanMove, false);
    }

    private void doSwapLocation(final boolean isPPTViewCanMove, final boolean isIgnorePause) {
        // Always records the target first. Before measurement finishes only a pending mark is set,
        // and videoViewMeasureFinish replays the latest target once.
        waitViewCanMove = isPPTViewCanMove;
        if (isVideoViewMeasureFinish) {
            swapLocation(isPPTViewCanMove, isIgnorePause);
        } else {
            hasChangeLocationMessage = true;
        }
    }

    /**
     * These helpers dereference the playback or live video view according to isPlayback, so the
     * matching initParams must have run before any of them is used.
     */
    private ViewGroup getVideoViewParent() {
        return (ViewGroup) (isPlayback ? mPlaybackVideoView.getParent() : mVideoView.getParent());
    }

    private int getVideoViewVisibility() {
        return isPlayback ? mPlaybackVideoView.getVisibility() : mVideoView.getVisibility();
    }

    private boolean isNeedGestureDetector() {
        return isPlayback ? mPlaybackVideoView.getNeedGestureDetector() : mVideoView.getNeedGestureDetector();
    }

    private IRenderView getVideoViewRenderView() {
        return isPlayback ? mPlaybackVideoView.getRenderView() : mVideoView.getRenderView();
    }

    private boolean setVideoViewAspectRatio(boolean isFillParent) {
        return isPlayback ? mPlaybackVideoView.setAspectRatio(isFillParent ? 1 : 0) :
                mVideoView.setAspectRatio(isFillParent ? PolyvLivePlayerScreenSize.AR_ASPECT_FILL_PARENT : PolyvLivePlayerScreenSize.AR_ASPECT_FIT_PARENT);
    }

    @Override
    public void initParams(@NonNull PolyvVideoView videoView) {
        // Switches the view to playback mode. In this mode destroy skips the chat manager and the
        // live listener ignores events.
        isPlayback = true;
        mPlaybackVideoView = videoView;
    }

    /**
     * Removes the danmaku view from its container and re-adds it at index 0. A DanmakuSurfaceView
     * is set on top before it is re-added, since a SurfaceView's z-order only applies when its
     * window is attached.
     */
    private void reInvalidatePptDanmaku(ViewGroup parent, boolean isVideoViewLabel) {
        int removeDanmakuViewIndex = isVideoViewLabel ? videoViewDanmakuIndex : pptViewDanmakuIndex;
        if (removeDanmakuViewIndex != -1) {
            ViewGroup pptDanmakuLabel = (ViewGroup) parent.getChildAt(removeDanmakuViewIndex);
            View pptDanmakuLabelRemove = pptDanmakuLabel.getChildAt(0);
            if (pptDanmakuLabelRemove != null) {
                pptDanmakuLabel.removeView(pptDanmakuLabelRemove);
                if (pptDanmakuLabelRemove instanceof DanmakuSurfaceView) {
                    ((DanmakuSurfaceView) pptDanmakuLabelRemove).setZOrderOnTop(true);
                }
                pptDanmakuLabel.addView(pptDanmakuLabelRemove, 0);
            }
        }
    }

    /**
     * Same re-attach as reInvalidatePptDanmaku, choosing the index from the opposite side.
     */
    private void reInvalidateVideoViewDanmaku(ViewGroup parent, boolean isPPTViewLabel) {
        int removeVideoViewDanmakuViewIndex = isPPTViewLabel ? pptViewDanmakuIndex : videoViewDanmakuIndex;
        if (removeVideoViewDanmakuViewIndex != -1) {
            ViewGroup videoViewDanmakuLabel = (ViewGroup) parent.getChildAt(removeVideoViewDanmakuViewIndex);
            View videoViewDanmakuLabelRemove = videoViewDanmakuLabel.getChildAt(0);
            if (videoViewDanmakuLabelRemove != null) {
                videoViewDanmakuLabel.removeView(videoViewDanmakuLabelRemove);
                if (videoViewDanmakuLabelRemove instanceof DanmakuSurfaceView) {
                    ((DanmakuSurfaceView) videoViewDanmakuLabelRemove).setZOrderOnTop(true);
                }
                videoViewDanmakuLabel.addView(videoViewDanmakuLabelRemove, 0);
            }
        }
    }

    /**
     * Runs once after the first layout. It re-attaches this view and the video view at their
     * current indices so the SurfaceView z-order matching the current layout takes effect. It also
     * records the movable container's measured size in moveParentViewWidth and
     * moveParentViewHeight.
     */
    private void reInvalidate() {
        if (!isPPTViewCanMove) {
            //效果重新初始化
            ViewGroup parent = (ViewGroup) getParent();
            int rePptViewIndex = parent.indexOfChild(this);
            // Removing and re-adding at the same index keeps the sibling order while forcing the
            // view to be attached again.
            parent.removeView(this);
            parent.addView(this, rePptViewIndex);

            ViewGroup videoViewParent = getVideoViewParent();
            moveParentViewWidth = videoViewParent.getMeasuredWidth();
            moveParentViewHeight = videoViewParent.getMeasuredHeight();
            int reVideoViewIndex = videoViewParent.indexOfChild(isPlayback ? mPlaybackVideoView : mVideoView);
            videoViewParent.removeView(isPlayback ? mPlaybackVideoView : mVideoView);
            IRenderView renderView = getVideoViewRenderView();
            if (renderView instanceof SurfaceRenderView) {
                ((SurfaceRenderView) renderView).setZOrderMediaOverlay(true);
            }
            videoViewParent.addView(isPlayback ? mPlaybackVideoView : mVideoView, reVideoViewIndex);

            reInvalidatePptDanmaku(parent, false);
        } else {
            //效果重新初始化
            ViewGroup videoViewParent = getVideoViewParent();
            int reVideoViewIndex = videoViewParent.indexOfChild(isPlayback ? mPlaybackVideoView : mVideoView);
            videoViewParent.removeView(isPlayback ? mPlaybackVideoView : mVideoView);
            IRenderView renderView = getVideoViewRenderView();
            if (renderView instanceof SurfaceRenderView) {
                ((SurfaceRenderView) renderView).setZOrderMediaOverlay(false);
            }
            videoViewParent.addView(isPlayback ? mPlaybackVideoView : mVideoView, reVideoViewIndex);

            ViewGroup parent = (ViewGroup) getParent();
            moveParentViewWidth = parent.getMeasuredWidth();
            moveParentViewHeight = parent.getMeasuredHeight();
            int rePptViewIndex = parent.indexOfChild(this);
            parent.removeView(this);
            parent.addView(this, rePptViewIndex);

            reInvalidateVideoViewDanmaku(videoViewParent, false);
        }
    }

    /**
     * Walks backward from the event just before the current one, prepending each event whose
     * timestamp is within 1000 ms of time. When a gap of 1000 ms or more, or the start of the
     * list, is reached, the collected events are replayed oldest first. For example, time 10500
     * collects an event at 10200 and stops at one at 9400. An Open or Start entry with a
     * non-positive timestamp inside the window ends the walk without replaying.
     */
    private void onDrawTweenFrame(int onSliceControlIndex, long time, List<PolyvLivePPTContentEntity> onSliceControls, LinkedList<PolyvLiveOnSliceParent> onSliceDrawControls) {
        int preOnSliceControlIndex = onSliceControlIndex - 1;
        if (preOnSliceControlIndex < 0) {
            //第一条数据
            onDrawTweenFrameData(onSliceDrawControls);
            return;
        }
        PolyvLiveOnSliceParent preOnSliceParent = onSliceControls.get(preOnSliceControlIndex).onSliceParent;
        long preOnSliceTimeStamp = 0;
        if (preOnSliceParent instanceof PolyvLiveOnSliceOpen) {
            preOnSliceTimeStamp = ((PolyvLiveOnSliceOpen) preOnSliceParent).data.timeStamp;
            if (time - preOnSliceTimeStamp >= 1000) {
                //时间条件不匹配，绘制已收集的数据
                onDrawTweenFrameData(onSliceDrawControls);
            } else if (preOnSliceTimeStamp > 0) {
                onSliceDrawControls.addFirst(preOnSliceParent);
                onDrawTweenFrame(preOnSliceControlIndex, time, onSliceControls, onSliceDrawControls);
            }
        } else if (preOnSliceParent instanceof PolyvLiveOnSliceControl) {
            preOnSliceTimeStamp = ((PolyvLiveOnSliceControl) preOnSliceParent).data.timeStamp;
            if (time - preOnSliceTimeStamp >= 1000) {
                //时间条件不匹配，绘制已收集的数据
                onDrawTweenFrameData(onSliceDrawControls);
            } else {
                onSliceDrawControls.addFirst(preOnSliceParent);
                onDrawTweenFrame(preOnSliceControlIndex, time, onSliceControls, onSliceDrawControls);
            }
        } else if (preOnSliceParent instanceof PolyvLiveOnSliceStart) {
            preOnSliceTimeStamp = ((PolyvLiveOnSliceStart) preOnSliceParent).timeStamp;
            if (time - preOnSliceTimeStamp >= 1000) {
                //时间条件不匹配，绘制已收集的数据
                onDrawTweenFrameData(onSliceDrawControls);
            } else if (preOnSliceTimeStamp > 0) {
                onSliceDrawControls.addFirst(preOnSliceParent);
                onDrawTweenFrame(preOnSliceControlIndex, time, onSliceControls, onSliceDrawControls);
            }
        }
    }

    /**
     * Each event goes through onDrawSwitchPageFrame. The first one starts a load and the rest
     * queue behind drawPageLock, so pages are shown in order. Start events with autoId -1 and
     * non-switchpage controls are skipped.
     */
    private void onDrawTweenFrameData(List<PolyvLiveOnSliceParent> onSliceDrawControls) {
        for (int i = 0; i < onSliceDrawControls.size(); i++) {
            PolyvLiveOnSliceParent onSliceParent = onSliceDrawControls.get(i);
            if (onSliceParent instanceof PolyvLiveOnSliceOpen) {
                PolyvLiveOnSliceOpen onSliceOpen = ((PolyvLiveOnSliceOpen) onSliceParent);
                onDrawSwitchPageFrame(onSliceOpen, onSliceOpen.data.autoId, onSliceOpen.data.pageId);
            } else if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                PolyvLiveOnSliceControl onSliceControl = (PolyvLiveOnSliceControl) onSliceParent;
                if ("switchpage".equals(onSliceControl.data.type)) {
                    onDrawSwitchPageFrame(onSliceControl, onSliceControl.data.autoId, onSliceControl.data.pageId);
                }

            } else if (onSliceParent instanceof PolyvLiveOnSliceStart) {
                PolyvLiveOnSliceStart onSliceStart = (PolyvLiveOnSliceStart) onSliceParent;
                if (onSliceStart.data.autoId != -1) {
                    onDrawSwitchPageFrame(onSliceStart, onSliceStart.data.autoId, onSliceStart.data.pageId);
                }
            }
        }
    }

    /**
     * Skipped while paused. The map is in descending time order, so the first key not above seek
     * is the latest ScreenShare change at that point. For example, keys 120000:false and
     * 60000:true with seek 90500 select true. With no earlier change the PPT goes back to the
     * fixed layout.
     */
    private void doPlaybackSwapLocation(TreeMap<Long, Boolean> screenShareControl, long seek) {
        if (isDoPause) {
            return;
        }
        Iterator<Long> iterator = screenShareControl.keySet().iterator();
        long key;
        while (iterator.hasNext()) {
            key = iterator.next();
            if (seek >= key) {
                doSwapLocation(screenShareControl.get(key), false);
                return;
            }
        }
        doSwapLocation(false, false);
    }

    @Override
    public List<PolyvLivePPTContentEntity> getPrePPTPlaybackData() {
        // Falls back to the current data when no earlier list has been stored.
        return prePptData != null ? prePptData : getPPTPlaybackData();
    }

    @Override
    public List<PolyvLivePPTContentEntity> getPPTPlaybackData() {
        return this.pptData;
    }

    @Override
    public void setPPTPlaybackData(List<PolyvLivePPTContentEntity> onSliceDataList) {
        setPPTPlaybackData(onSliceDataList, true);
    }

    @Override
    public void setPPTPlaybackData(String channelId, String videoid, boolean sort) {
        setPPTPlaybackData(channelId, videoid, sort, true);
    }

    @Override
    public void setPPTPlaybackData(final String channelId, final String videoid, final boolean sort, final boolean isResetPPTStatus) {
        // Cancels the previous fetch and resets before the new data arrives. On success,
        // isAlreadyReset is passed as true so the reset is not repeated.
        livePPTContent.shutdown();
        resetPPTData(isResetPPTStatus);
        // The fetch is retried up to getPPTPlaybackDataCount times. On failure the view stays
        // reset, with no playback schedule running.
        livePPTContent.getPPTContent(videoid, channelId, sort, getPPTPlaybackDataCount, new PolyvLivePPTContentListener() {
            @Override
            public void success(List<PolyvLivePPTContentEntity> contentEntities) {
                setPPTPlaybackData(contentEntities, isResetPPTStatus, true);
            }

            @Override
            public void fail(String failTips, int code) {
                callonError(String.format("获取ppt数据失败(%s)", failTips), code);
            }
        });
    }

    @Override
    public void setPPTPlaybackData(List<PolyvLivePPTContentEntity> onSliceDataList, boolean isResetPPTStatus) {
        setPPTPlaybackData(onSliceDataList, isResetPPTStatus, false);
    }

    /**
     * Synchronized with the page-drawing paths. Stops the old playback task and resets content,
     * canvas and queue through prepareForNext. Moves the PPT back to the fixed layout, and clears
     * playbackLastParent so the first match of a new schedule is drawn even if it equals the old
     * one.
     */
    private synchronized void resetPPTData(boolean isResetPPTStatus) {
        if (isResetPPTStatus) {
            mPlaybackVideoView.setPPTStatus(false);
        }
        if (playbackSchedule != null) {
            playbackSchedule.shutdownNow();
            playbackSchedule = null;
        }
        prepareForNext();
        if (isPPTViewCanMove) {
            swapLocation(false, true, true);
        }
        playbackLastParent = null;
    }

    /**
     * isAlreadyReset true means the caller has already reset. prePptData keeps the previous list for
     * getPrePPTPlaybackData.
     */
    private synchronized void setPPTPlaybackData(List<PolyvLivePPTContentEntity> onSliceDataList, final boolean isResetPPTStatus, boolean isAlreadyReset) {
        // The new list is stored, and the old one kept, even when it is rejected below.
        prePptData = this.pptData;
        this.pptData = onSliceDataList;
        if (!isAlreadyReset) {
            resetPPTData(isResetPPTStatus);
        }
        if (onSliceDataList == null || onSliceDataList.size() == 0) {
            callonError(String.format("ppt数据不合法(%s)", onSliceDataList == null ? "pptData is null" : "pptData size is 0"), 2005);
            return;
        }
        // Works on a copy, so removing filtered entries does not change the caller's list or
        // pptData.
        final List<PolyvLivePPTContentEntity> validData = new ArrayList<>(onSliceDataList);
        // Descending key order is what doPlaybackSwapLocation relies on to find the latest change
        // at or before the playback position.
        final TreeMap<Long, Boolean> screenShareControl = new TreeMap<>(Collections.<Long>reverseOrder());
        for (int i = 0; i < validData.size(); i++) {
            PolyvLiveOnSliceParent onSliceParent = validData.get(i).onSliceParent;
            // The schedule keeps only Open, Start and switchpage Control entries. ID, Draw and
            // other Control entries are removed, with ScreenShare controls first recorded by
            // timestamp as open (isShareOpen 1) or closed.
            if (onSliceParent instanceof PolyvLiveOnSliceID ||
                    onSliceParent instanceof PolyvLiveOnSliceDraw ||
                    onSliceParent instanceof PolyvLiveOnSliceControl &&
                            !"switchpage".equals(((PolyvLiveOnSliceControl) onSliceParent).data.type)) {
                if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                    PolyvLiveOnSliceControl onSliceControlParent = (PolyvLiveOnSliceControl) onSliceParent;
                    if ("ScreenShare".equals(onSliceControlParent.data.type)) {
                        screenShareControl.put(onSliceControlParent.data.timeStamp, onSliceControlParent.data.isShareOpen == 1);
                    }
                }
                validData.remove(i);
                // The index steps back after a removal so the entry that shifted into slot i is
                // examined.
                i--;
            }
        }
        // A list made only of removed entry types reports 2006 and starts no schedule.
        if (validData.size() == 0) {
            callonError(String.format("ppt数据不合法(%s)", "pptData valid size is 0"), 2006);
            return;
        }
        // Each call builds its own single-thread scheduler; resetPPTData shuts down the one from
        // the previous call.
        playbackSchedule = Executors.newScheduledThreadPool(1);
        TimerTask playbackTask = new TimerTask() {
            @Override
            public void run() {
                // Nothing happens until the surface has appeared once. If the caller asked for PPT
                // status resets, nothing also happens unless the playback view reports PPT resume.
                if (isFirstCreated &&
                        (!isResetPPTStatus || mPlaybackVideoView.isPPTResume())) {
                    // Position is rounded down to the second and moved into its middle. For
                    // example, 12345 ms gives 12500, and a duration of 60999 ms rounds to 60000.
                    // seek is capped at that duration, or set to it on completion.
                    int seek = mPlaybackVideoView.getCurrentPosition() / 1000 * 1000 + 500;
                    int duration = mPlaybackVideoView.getDuration() / 1000 * 1000;

                    if (seek > duration || mPlaybackVideoView.isCompletedState()) {
                        seek = duration;
                    }
                    // Scans from the newest entry down and acts on the first Open, Control or
                    // Start at or before seek, so the latest slide event wins. The layout is
                    // applied on every tick, but a page is reloaded only when that event differs
                    // from the last one drawn.
                    for (int i = validData.size() - 1; i >= 0; i--) {//从右侧开始
                        PolyvLiveOnSliceParent onSliceParent = validData.get(i).onSliceParent;
                        if (onSliceParent instanceof PolyvLiveOnSliceOpen) {
                            //需要插入的控制器
                            PolyvLiveOnSliceOpen onSliceOpen = ((PolyvLiveOnSliceOpen) onSliceParent);
                            if (onSliceOpen.data.timeStamp <= seek) {
                                doPlaybackSwapLocation(screenShareControl, seek);
                                if (onSliceParent == playbackLastParent) {
                                    return;
                                }
                                playbackLastParent = onSliceParent;
                                // Before the matched event, entries from the preceding second are
                                // replayed by onDrawTweenFrame, so closely spaced events leading
                                // up to it are shown.
                                onDrawTweenFrame(i, seek, validData, new LinkedList<PolyvLiveOnSliceParent>());
                                onDrawSwitchPageFrame(onSliceOpen, onSliceOpen.data.autoId, onSliceOpen.data.pageId);
                                return;
                            }
                        } else if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                            //需要插入的控制器
                            PolyvLiveOnSliceControl onSliceControl = (PolyvLiveOnSliceControl) onSliceParent;
                            if (onSliceControl.data.timeStamp <= seek) {
                                doPlaybackSwapLocation(screenShareControl, seek);
                                if (onSliceParent == playbackLastParent) {
                                    return;
                                }
                                playbackLastParent = onSliceParent;
                                onDrawTweenFrame(i, seek, validData, new LinkedList<PolyvLiveOnSliceParent>());
                                if ("switchpage".equals(onSliceControl.data.type)) {
                                    onDrawSwitchPageFrame(onSliceControl, onSliceControl.data.autoId, onSliceControl.data.pageId);
                                }
                                return;
                            }
                        } else if (onSliceParent instanceof PolyvLiveOnSliceStart) {
                            PolyvLiveOnSliceStart onSliceStart = (PolyvLiveOnSliceStart) onSliceParent;
                            if (onSliceStart.data.autoId != -1 && onSliceStart.timeStamp <= seek) {
                                doPlaybackSwapLocation(screenShareControl, seek);
                                if (onSliceParent == playbackLastParent) {
                                    return;
                                }
                                playbackLastParent = onSliceParent;
                                onDrawTweenFrame(i, seek, validData, new LinkedList<PolyvLiveOnSliceParent>());
                                onDrawSwitchPageFrame(onSliceStart, onSliceStart.data.autoId, onSliceStart.data.pageId);
                                return;
                            }
                        }
                    }
                }
            }
        };
        // Runs immediately and then every playbackPPTRate ms (1000 by default) on the scheduler
        // thread, not the UI thread.
        playbackSchedule.scheduleAtFixedRate(playbackTask, 0, playbackPPTRate, TimeUnit.MILLISECONDS);
    }

    /**
     * Empties each page's stroke list but keeps the entries. It redraws only if something was
     * removed, the view is resumed and the session content has been fetched.
     */
    private synchronized void clearAllOnSliceDraw() {
        boolean needRedrawFlag = false;
        for (int i = 0; i < drawEntities.size(); i++) {
            PolyvLivePPTDrawEntity tmpDrawEntity = drawEntities.get(i);
            if (tmpDrawEntity.onSliceDraws.size() > 0) {//清除内容
                tmpDrawEntity.onSliceDraws.clear();
                needRedrawFlag = true;
            }
        }
        if (!isDoPause && isGetContentSuccess && needRedrawFlag) {
            selectDrawPage();
        }
    }

    /**
     * Acts on the first entry matching the page. An empty or missing entry causes no redraw.
     */
    private synchronized void clearOnSliceDraw(long autoId, int pageId) {
        for (int i = 0; i < drawEntities.size(); i++) {
            PolyvLivePPTDrawEntity tmpDrawEntity = drawEntities.get(i);
            if (autoId == tmpDrawEntity.autoId && pageId == tmpDrawEntity.pageId) {
                if (tmpDrawEntity.onSliceDraws.size() > 0) {//清除内容
                    tmpDrawEntity.onSliceDraws.clear();
                    if (!isDoPause && isGetContentSuccess) {
                        selectDrawPage();
                    }
                }
                return;
            }
        }
    }

    /**
     * deleteIndex is a position in the page's stroke list; the inner loop only finds j equal to
     * it. For example, deleteIndex 1 in a list of three removes the second stroke, and an
     * out-of-range index does nothing.
     */
    private synchronized void deleteOnSliceDraw(int deleteIndex, long autoId, int pageId) {
        for (int i = 0; i < drawEntities.size(); i++) {
            PolyvLivePPTDrawEntity tmpDrawEntity = drawEntities.get(i);
            if (autoId == tmpDrawEntity.autoId && pageId == tmpDrawEntity.pageId) {
                for (int j = 0; j < tmpDrawEntity.onSliceDraws.size(); j++) {
                    if (deleteIndex == j) {
                        tmpDrawEntity.onSliceDraws.remove(tmpDrawEntity.onSliceDraws.get(j));
                        if (!isDoPause && isGetContentSuccess) {
                            selectDrawPage();
                        }
                        return;
                    }
                }
                return;
            }
        }
    }

    private synchronized void addOnSliceDraw(PolyvLiveOnSliceDraw onSliceDraw) {
        for (int i = 0; i < drawEntities.size(); i++) {
            PolyvLivePPTDrawEntity tmpDrawEntity = drawEntities.get(i);
            long autoId = onSliceDraw.data.autoId;
            int pageId = onSliceDraw.data.pageId;
            if (autoId == tmpDrawEntity.autoId && pageId == tmpDrawEntity.pageId) {//添加到对应页面内
                // A text element whose ID matches a stored one replaces that element's data in
                // place, so edited text does not appear twice. Other types, and text with a new
                // ID, are appended.
                if ("text".equals(onSliceDraw.data.type)) {//只有文本修改
                    for (int j = 0; j < tmpDrawEntity.onSliceDraws.size(); j++) {
                        PolyvLiveOnSliceDraw storedDraw = tmpDrawEntity.onSliceDraws.get(j);
                        if (onSliceDraw.data.ID == storedDraw.data.ID) {
                            storedDraw.data = onSliceDraw.data;
                            if (!isDoPause && isGetContentSuccess) {
                                selectDrawPage();
                            }
                            return;
                        }
                    }
                }
                tmpDrawEntity.add(onSliceDraw);
                if (!isDoPause && isGetContentSuccess) {
                    selectDrawPage();
                }
                return;
            }
        }
        // The first stroke for a page creates that page's entry.
        PolyvLivePPTDrawEntity onSliceDrawEntity = new PolyvLivePPTDrawEntity();
        onSliceDrawEntity.autoId = onSliceDraw.data.autoId;
        onSliceDrawEntity.pageId = onSliceDraw.data.pageId;
        onSliceDrawEntity.add(onSliceDraw);
        drawEntities.add(onSliceDrawEntity);
        if (!isDoPause && isGetContentSuccess) {
            selectDrawPage();
        }
    }

    /**
     * Cancels any earlier fetch and clears isGetContentSuccess, so the helper calls below apply
     * changes without redrawing until the rebuild ends.
     */
    private void getPPTContent(final String sessionId, final String roomId) {
        pptContent.shutdown();
        isGetContentSuccess = false;
        pptContent.getPPTContent(sessionId, roomId, getPicUrlDataCount, new PolyvLivePPTContentListener() {
            @Override
            public void success(List<PolyvLivePPTContentEntity> contentEntities) {
                synchronized (PolyvLiveTextureView.this) {
                    // Strokes received live before the history arrived are kept aside. The history
                    // is replayed into an empty list, then the kept strokes are added back on top,
                    // and one redraw follows.
                    List<PolyvLivePPTDrawEntity> oldDrawEntities = new ArrayList<>(drawEntities);
                    drawEntities.clear();
                    for (int i = 0; i < contentEntities.size(); i++) {
                        PolyvLiveOnSliceParent onSliceParent = contentEntities.get(i).onSliceParent;
                        if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                            PolyvLiveOnSliceControl onSliceControlParent = (PolyvLiveOnSliceControl) onSliceParent;
                            if ("delete".equals(onSliceControlParent.data.type)) {
                                int deleteIndex = onSliceControlParent.data.ID;
                                long autoId = onSliceControlParent.data.autoId;
                                int pageId = onSliceControlParent.data.pageId;
                                deleteOnSliceDraw(deleteIndex, autoId, pageId);
                            } else if ("alldelete".equals(onSliceControlParent.data.type)) {
                                long autoId = onSliceControlParent.data.autoId;
                                int pageId = onSliceControlParent.data.pageId;
                                clearOnSliceDraw(autoId, pageId);
                            }
                        } else if (onSliceParent instanceof PolyvLiveOnSliceDraw) {
                            PolyvLiveOnSliceDraw onSliceDrawParent = (PolyvLiveOnSliceDraw) onSliceParent;
                            addOnSliceDraw(onSliceDrawParent);
                        } else if (onSliceParent instanceof PolyvLiveOnSliceOpen) {
                            // An Open event in the history clears every page's strokes gathered up
                            // to that point, as it does live.
                            clearAllOnSliceDraw();
                        }
                    }
                    for (int i = 0; i < oldDrawEntities.size(); i++) {
                        PolyvLivePPTDrawEntity tmpDrawEntity = oldDrawEntities.get(i);
                        for (int j = 0; j < tmpDrawEntity.onSliceDraws.size(); j++) {
                            PolyvLiveOnSliceDraw tmpOnSliceDraw = tmpDrawEntity.onSliceDraws.get(j);
                            addOnSliceDraw(tmpOnSliceDraw);
                        }
                    }
                    isGetContentSuccess = true;
                    if (!isDoPause && isGetContentSuccess) {
                        selectDrawPage();
                    }
                }
            }

            @Override
            public void fail(String failTips, int code) {
                callonError(String.format("获取ppt内容失败(%s)", failTips), code);
            }
        });
    }

    @Override
    public void initParams(@NonNull PolyvChatManager chatManager, @NonNull PolyvLiveVideoView videoView) {
        isPlayback = false;
        mChatManager = chatManager;
        mVideoView = videoView;
        chatManager.setPptDataListener(new PolyvChatManager.PPTDataListener() {
            @Override
            public void onData(String roomId, String event, String message) {
                if (isPlayback || isAlone) {
                    return;
                }
                try {
                    // onSliceID fetches the session's stroke history, applies the screen-share
                    // layout, loads the page as a first frame and reports the camera state.
                    if ("onSliceID".equals(event)) {
                        final PolyvLiveOnSliceID onSliceID = PolyvLiveOnSliceID.jsonToObject(message);
                        if (onSliceID == null) {
                            return;
                        }
                        getPPTContent(onSliceID.data.sessionId, roomId);
                        doSwapLocation(onSliceID.data.isShareOpen == 1);
                        onDrawFirstFrame(onSliceID, onSliceID.data.autoId, onSliceID.data.pageId);
                        callonCloseCam(onSliceID.data.isCamClosed);
                    } else if ("onSliceStart".equals(event)) {
                        final PolyvLiveOnSliceStart onSliceStart = PolyvLiveOnSliceStart.jsonToObject(message);
                        // onSliceStart loads a page only when autoId is not -1 and reports the
                        // camera only when isCamClosed is not -1.
                        if (onSliceStart.data.autoId != -1) {
                            onDrawFirstFrame(onSliceStart, onSliceStart.data.autoId, onSliceStart.data.pageId);
                        }
                        if (onSliceStart.data.isCamClosed != -1) {
                            callonCloseCam(onSliceStart.data.isCamClosed);
                        }
                    } else if ("onSliceDraw".equals(event)) {
                        final PolyvLiveOnSliceDraw onSliceDraw = PolyvLiveOnSliceDraw.jsonToObject(message);
                        addOnSliceDraw(onSliceDraw);
                    } else if ("onSliceControl".equals(event)) {
                        // onSliceControl is dispatched by its type string; types not listed are
                        // ignored.
                        final PolyvLiveOnSliceControl onSliceControl = PolyvLiveOnSliceControl.jsonToObject(message);
                        if ("switchpage".equals(onSliceControl.data.type)) {
                            onDrawSwitchPageFrame(onSliceControl, onSliceControl.data.autoId, onSliceControl.data.pageId);
                        } else if ("ScreenShare".equals(onSliceControl.data.type)) {
                            doSwapLocation(onSliceControl.data.isShareOpen == 1);
                        } else if ("closeCamera".equals(onSliceControl.data.type)) {
                            callonCloseCam(onSliceControl.data.isCamClosed);
                        } else if ("delete".equals(onSliceControl.data.type)) {
                            //撤销事件
                            int deleteIndex = onSliceControl.data.ID;
                            long autoId = onSliceControl.data.autoId;
                            int pageId = onSliceControl.data.pageId;
                            deleteOnSliceDraw(deleteIndex, autoId, pageId);
                        } else if ("alldelete".equals(onSliceControl.data.type)) {
                            long autoId = onSliceControl.data.autoId;
                            int pageId = onSliceControl.data.pageId;
                            clearOnSliceDraw(autoId, pageId);
                        }
                    } else if ("onSliceOpen".equals(event)) {
                        //清除缓存
                        clearAllOnSliceDraw();
                    }
                } catch (Exception e) {
                    // Any exception while parsing or handling an event, including a null parse
                    // result for events other than onSliceID, is reported with code 2003 and the
                    // event is dropped.
                    callonError(String.format("数据异常(%s)", e.getMessage()), 2003);
                }
            }
        });
    }


    @Override
    public void setFirstLive() {
        // If the surface already exists, reset and login run now. Otherwise isDoStart makes the
        // first onSurfaceTextureAvailable do it.
        if (isFirstCreated) {
            mChatManager.reset();
            mChatManager.delayLogin();
        }
        isDoStart = true;
    }

    @Override
    public void setFirstLive(@NonNull PolyvChatManager chatManager, @NonNull PolyvLiveVideoView videoView) {
        initParams(chatManager, videoView);
        setFirstLive();
    }

    @Override
    public void setLoadErrorListener(PolyvLivePPTLoadErrorListener listener) {
        mListener = listener;
    }

    @Override
    public void setCloseCamListener(PolyvLiveCloseCamListener listener) {
        mCloseCamListener = listener;
    }

    @Override
    public void setNextLive(String channelId, String userId, String accountId) {
        // Delegates with a fixed default image address for defaultPhoto.
        setNextLive(channelId, userId, accountId, "http://images.example/effect/effect-device.png");
    }


    private synchronized void clearWaitPageFrame() {
        // Cancels the URL fetch and Glide requests, empties the queue and releases drawPageLock,
        // so the next page event can start a load at once.
        mOneJson.shutdown();
        requestManager.onDestroy();
        onWaitSliceControls.removeAll(onWaitSliceControls);
        drawPageLock = false;
    }

    @Override
    public void clearCanvas(boolean isPPTStop) {
        // With isPPTStop, the view also pauses, drops both stored bitmaps and cancels pending
        // loads, so resume shows nothing until a new page loads.
        if (isPPTStop) {
            isDoPause = true;
            lastDrawPage.bitmap = null;
            pauseDrawPage.bitmap = null;
            clearWaitPageFrame();
        }
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            // CLEAR mode makes every pixel fully transparent, so the views beneath the non-opaque
            // texture show through.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Resets per-session state and tells listeners swapping is no longer possible until the video
     * view is measured again. It then restores the movable container to the size reInvalidate
     * recorded, picking the PPT's parent or the video's parent according to the current layout.
     */
    private void prepareForNext() {
        isAlone = false;
        isVideoViewMeasureFinish = false;
        callOnCanSwap(false);
        hasChangeLocationMessage = false;
        pptContent.shutdown();
        isGetContentSuccess = false;
        drawEntities.clear();
        clearCanvas(true);
        if (moveParentViewWidth > 0 && moveParentViewHeight > 0) {
            if (isPPTViewCanMove) {
                ViewGroup.LayoutParams layoutParams = ((ViewGroup) getParent()).getLayoutParams();
                layoutParams.width = moveParentViewWidth;
                layoutParams.height = moveParentViewHeight;
                ((ViewGroup) getParent()).setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = getVideoViewParent().getLayoutParams();
                layoutParams.width = moveParentViewWidth;
                layoutParams.height = moveParentViewHeight;
                getVideoViewParent().setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void setNextLive(String channelId, String userId, String accountId, String defaultPhoto) {
        // With the surface already available, it resets, returns the PPT to the fixed layout and
        // logs in at once. Otherwise it only calls pptLogin, and the first
        // onSurfaceTextureAvailable later resets and delays a login because isDoStart is set.
        if (isFirstCreated) {
            prepareForNext();
            mChatManager.reset();
            if (isPPTViewCanMove) {
                swapLocation(false, true, true);
            }
            mChatManager.login(channelId, userId, accountId, defaultPhoto);
        } else {
            mChatManager.pptLogin(channelId, userId, accountId, defaultPhoto);
        }
        isDoStart = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

}

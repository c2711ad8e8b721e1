/*
 * Shows slide pages on a SurfaceView and overlays brush lines, rectangles, ellipses and text on
 * them, fed either by live chat events or by a playback timeline. In live mode the chat manager's
 * data listener turns slice events into page loads and stroke edits. In playback, a single-thread
 * scheduler polls the video position once a second and replays the latest slide event at or before
 * it. Page images share one pipeline: the per-document image list is fetched and cached, Glide
 * loads the bitmap, and drawPageLock with the onWaitSliceControls queue makes later requests wait
 * in order. The view can also trade places with the video view between the main container and a
 * draggable small window, re-adding views so SurfaceView z-order and danmaku layering take effect.
 * initParams must run before a session starts, swaps wait for videoViewMeasureFinish, and destroy
 * stops fetchers, the scheduler and listeners.
 */
package com.easefun.polyvsdk.live.chat;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
 * Live PPT
 */
public class PolyvLiveSurfaceView extends SurfaceView implements SurfaceHolder.Callback, IPolyvLiveInnerPPTView, IPolyvLivePPTView {

    /**
     * When true, live page loads finish without drawing and redraws fall back to the pause
     * snapshot. init starts it true, resume clears it, and pause, destroy and clearCanvas(true)
     * set it again.
     */
    private boolean isDoPause;
    /**
     * Becomes true on the first surfaceCreated and stays true. setFirstLive and setNextLive use it
     * to log in at once instead of deferring, and the playback task does nothing until it is set.
     */
    private boolean isFirstCreated;
    /**
     * Records that a start was requested before the surface existed, so surfaceCreated performs
     * the deferred reset and delayed login.
     */
    private boolean isDoStart;
    private boolean isDoDestroy;
    /**
     * Makes surfaceChanged register the one-shot global layout listener only once for the life of
     * the view.
     */
    private boolean isReInvalided;
    /**
     * Swaps are refused or deferred until videoViewMeasureFinish sets this; prepareForNext clears
     * it for the next session.
     */
    private boolean isVideoViewMeasureFinish;
    /**
     * In alone mode live slice events are ignored and drawLastPage and selectDrawPage skip
     * drawing.
     */
    private boolean isAlone;
    /**
     * Set when a paused redraw was skipped because the first layout had not finished; while it
     * stays true the paused branch of selectDrawPage draws nothing, until drawLastPage or a
     * playback image load clears it.
     */
    private boolean surfaceChangedNoDraw;
    private boolean isFirstLayoutDone;

    /**
     * Margins of the small window saved by videoViewPPTLiveLayoutChange before it is pinned to the
     * top right; -1 means nothing is saved and videoViewPPTLiveLayoutResume does nothing.
     */
    private int layoutChange_left = -1;
    private int layoutChange_top = -1;

    /**
     * Margins the small window had in portrait, captured when the device turns to landscape and
     * reused on return to portrait when no layoutChange margins are saved.
     */
    private int portrait_left = 0;
    private int portrait_top = 0;

    /**
     * videoView尚未测量完成时收到了交换位置的请求，待测量完成后再处理
     */
    private boolean hasChangeLocationMessage;
    /**
     * 等待交换到的位置状态
     */
    private boolean waitViewCanMove;

    /**
     * All listener callbacks below are posted to handler, which is bound to the looper of the
     * thread that constructs the view, and each callback checks its listener again because destroy
     * can null it before the post runs.
     */
    private SurfaceHolder mHolder;
    private PolyvChatManager mChatManager;
    private PolyvLiveVideoView mVideoView;
    private PolyvVideoView mPlaybackVideoView;
    private PolyvLiveCloseCamListener mCloseCamListener;
    private PolyvLivePPTLoadErrorListener mListener;
    private PolyvLivePPTCanSwapListener mCanSwapListener;
    private PolyvLiveAloneListener aloneListener;
    private PolyvLiveOneJson mOneJson;
    private Handler handler = new Handler();
    private RequestManager requestManager;

    //已获取的ppt图片数据的缓存
    private List<PolyvLiveOneJsonEntity> oneJsonEntities;
    /**
     * Page requests that arrived while drawPageLock was held; onDrawWaitPageFrame takes them
     * oldest first, one each time a load finishes.
     */
    private List<PolyvLiveOnSliceParent> onWaitSliceControls;
    //改变大小的父View的宽和高
    private int moveParentViewWidth;
    /**
     * Both values are captured in reInvalidate from whichever container currently is the small
     * window, and prepareForNext writes them back only when both are positive.
     */
    private int moveParentViewHeight;

    //记录videoView交换时各子View在PPT父布局中要设置的索引
    private int[] videoViewSwapIndex;
    /**
     * Index of the danmaku container in the video side's layout; -1 disables every danmaku lookup
     * that uses it.
     */
    private int videoViewDanmakuIndex;

    /**
     * Position of this view inside its original parent. swapLocation uses it as the insertion
     * point when returning and to shift the video children's indices when leaving.
     */
    private int pptViewIndex;
    private int pptViewDanmakuIndex;
    /**
     * 画笔
     */
    private Paint pptPagePaint;
    /**
     * 最后一次ppt图片的相关数据
     */
    private PolyvLivePPTDrawEntity lastDrawPage;
    /**
     * Snapshot taken by pause; in live mode selectDrawPage draws this instead of lastDrawPage
     * while paused, so pages loaded during the pause do not appear until resume.
     */
    private PolyvLivePPTDrawEntity pauseDrawPage;
    /**
     * livePPTContent fetches playback content and pptContent fetches the live session history;
     * each is shut down before a new fetch so an old callback cannot arrive on top of a new one.
     */
    private PolyvLivePPTContent livePPTContent;
    private PolyvLivePPTContent pptContent;
    /**
     * 该类绘制数据的缓存
     */
    private List<PolyvLivePPTDrawEntity> drawEntities;
    /**
     * False while live history is being fetched and replayed, which suppresses the per-event
     * redraws; drawPaint also draws strokes whenever this is false, even with the brush switched
     * off.
     */
    private boolean isGetContentSuccess;
    /**
     * True when the video sits in the main container and this view is in the draggable small
     * window. Only swapLocation changes it, after the views have actually been moved.
     */
    private boolean isPPTViewCanMove;
    /**
     * Held from the start of a page load until its Glide callback, a metadata failure or
     * clearWaitPageFrame releases it; while held, new page requests are queued instead of started.
     */
    private boolean drawPageLock;
    /**
     * Failure counter shared by every Glide request; it resets on success, when the retry limit is
     * hit, or when queued requests replace the failing one.
     */
    private int reloadBitmapCount;
    /**
     * 播放PPT的间隔
     */
    private int playbackPPTRate = 1000;
    /**
     * Chooses which video view and which data path every helper uses; set by the initParams
     * overloads.
     */
    private boolean isPlayback;
    /**
     * 用于播放PPT
     */
    private ScheduledExecutorService playbackSchedule;
    /**
     * 回放里，记录最新的动画数据
     */
    private PolyvLiveOnSliceParent playbackLastParent;
    /**
     * pptData holds the playback list in its original unfiltered form; prePptData keeps the list
     * it replaced.
     */
    private List<PolyvLivePPTContentEntity> pptData;
    private List<PolyvLivePPTContentEntity> prePptData;


    /**
     * 重试参数
     */
    private int getPicUrlDataCount = 10;
    /**
     * getPicUrlDataCount is passed as the retry count to the image-list fetch and to the live
     * content fetch, getPicCount caps Glide retries per page, and getPPTPlaybackDataCount goes to
     * the playback content fetch.
     */
    private int getPicCount = 12;
    private int getPPTPlaybackDataCount = 3;

    /**
     * Only stores the flag that drawPaint reads; the current page is not redrawn until the next
     * draw.
     */
    @Override
    public void openBrush(boolean openBrush) {
        this.isOpenBrush = openBrush;
    }

    /**
     * Alone mode is recorded for every call, but only a true value notifies the listener, and that
     * happens on the handler thread.
     */
    @Override
    public void setLiveType(boolean isAlone) {
        this.isAlone = isAlone;
        if (isAlone) {
            if (aloneListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PolyvLiveSurfaceView.this.aloneListener != null) {
                            PolyvLiveSurfaceView.this.aloneListener.callLiveAlone();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setLiveAloneListener(PolyvLiveAloneListener aloneListener) {
        this.aloneListener = aloneListener;
    }

    /**
     * A negative count falls back to its default of 10, 12 or 3. Zero is kept; for example
     * getPicCount 0 makes the first Glide failure report error 2004 at once, because the
     * incremented counter 1 is not below 0.
     */
    @Override
    public void setReconnectCount(int getPicUrlDataCount, int getPicCount, int getPPTPlaybackDataCount) {
        this.getPicUrlDataCount = getPicUrlDataCount < 0 ? 10 : getPicUrlDataCount;
        this.getPicCount = getPicCount < 0 ? 12 : getPicCount;
        this.getPPTPlaybackDataCount = getPPTPlaybackDataCount < 0 ? 3 : getPPTPlaybackDataCount;
    }

    /**
     * 获取PPT播放器的surfaceHolder，然后设定和SurfaceView一样在背后，注册callback
     */
    private void init() {
        // The view starts paused, so nothing is drawn until resume. Pages are painted by locking
        // the holder's canvas rather than in onDraw, which is why the normal drawing path and
        // cache are switched off, and setZOrderMediaOverlay(false) keeps this surface behind other
        // windows' media.
        this.isDoPause = true;
        this.mHolder = getHolder();
        this.mHolder.addCallback(this);
        this.setZOrderMediaOverlay(false);
        this.setWillNotCacheDrawing(true);
        this.setDrawingCacheEnabled(false);
        this.setWillNotDraw(true);
        this.requestManager = Glide.with(getContext());
        this.mOneJson = new PolyvLiveOneJson();
        this.livePPTContent = new PolyvLivePPTContent();
        this.pptContent = new PolyvLivePPTContent();
        this.oneJsonEntities = new ArrayList<>();
        this.onWaitSliceControls = new ArrayList<>();
        this.pptPagePaint = new Paint();
        this.drawEntities = new ArrayList<>();
        this.lastDrawPage = new PolyvLivePPTDrawEntity();
        this.pauseDrawPage = new PolyvLivePPTDrawEntity();
    }

    /**
     * Every constructor chains down to the three-argument one, which calls init.
     */
    public PolyvLiveSurfaceView(Context context) {
        this(context, null);
    }

    public PolyvLiveSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolyvLiveSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Copies references, not pixels, into pauseDrawPage, so later loads that replace lastDrawPage
     * leave the paused picture unchanged.
     */
    @Override
    public void pause() {
        this.isDoPause = true;
        this.pauseDrawPage.bitmap = this.lastDrawPage.bitmap;
        this.pauseDrawPage.autoId = this.lastDrawPage.autoId;
        this.pauseDrawPage.pageId = this.lastDrawPage.pageId;
    }

    /**
     * Does nothing unless paused. It redraws the latest page, then re-applies the swap target that
     * was recorded while paused, since swaps made with isIgnorePause false are skipped during a
     * pause.
     */
    @Override
    public synchronized void resume() {
        if (this.isDoPause) {
            this.isDoPause = false;
            drawLastPage();
            doSwapLocation(this.waitViewCanMove);
        }
    }

    /**
     * Draws only when resumed, not alone, a bitmap exists and no load holds the lock. It takes the
     * lock for the duration so page requests arriving meanwhile are queued, scales the bitmap to
     * the view's measured size, paints the strokes on top and then starts the oldest queued
     * request.
     */
    private void drawLastPage() {
        if (!drawPageLock && lastDrawPage.bitmap != null && !isDoPause && !isAlone) {
            drawPageLock = true;
            Canvas lockCanvas = mHolder.lockCanvas();
            if (lockCanvas != null) {
                lockCanvas.drawBitmap(lastDrawPage.bitmap, null, new Rect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight()), pptPagePaint);
                drawPaint(lockCanvas, lastDrawPage.autoId, lastDrawPage.pageId);
                mHolder.unlockCanvasAndPost(lockCanvas);
                this.surfaceChangedNoDraw = false;
            }
            drawPageLock = false;
            onDrawWaitPageFrame();
        }
    }

    /**
     * When resumed this is drawLastPage. When paused, playback draws lastDrawPage, which the
     * timeline keeps updating, and live draws the pause snapshot, but both only after the first
     * layout and with no skipped redraw pending. A paused call before the first layout marks the
     * skip instead.
     */
    private void selectDrawPage() {
        if (!isDoPause) {
            drawLastPage();
        } else if (((isPlayback ? lastDrawPage.bitmap != null : pauseDrawPage.bitmap != null) && isFirstLayoutDone && !surfaceChangedNoDraw && !isAlone)) {
            Canvas lockCanvas = mHolder.lockCanvas();
            if (lockCanvas != null) {
                lockCanvas.drawBitmap(isPlayback ? lastDrawPage.bitmap : pauseDrawPage.bitmap, null, new Rect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight()), pptPagePaint);
                drawPaint(lockCanvas, isPlayback ? lastDrawPage.autoId : pauseDrawPage.autoId, isPlayback ? lastDrawPage.pageId : pauseDrawPage.pageId);
                mHolder.unlockCanvasAndPost(lockCanvas);
            }
        } else {
            if (!isFirstLayoutDone) {
                surfaceChangedNoDraw = true;
            }
        }
    }

    /**
     * Equivalent to destroy(true): in live mode the chat connection is closed as well.
     */
    @Override
    public void destroy() {
        destroy(true);
    }

    @Override
    public void destroy(boolean isDisconnect) {
        // Fetchers and the playback scheduler are stopped before state is cleared, and isDoDestroy
        // makes Glide callbacks that still arrive do nothing.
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
        // The chat manager exists only in live mode; with isDisconnect false the connection stays
        // open and only this view's data listener is removed.
        if (!isPlayback) {
            if (isDisconnect)
                mChatManager.disconnect();
            else
                mChatManager.setPptDataListener(null);
        }
        Glide.get(getContext().getApplicationContext()).clearMemory();
    }

    /**
     * Reports on the handler thread; the error is dropped if no listener is set when this is
     * called or when the post runs.
     */
    private void callonError(final String failTips, final int code) {
        if (this.mListener != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (PolyvLiveSurfaceView.this.mListener != null)
                        PolyvLiveSurfaceView.this.mListener.onError(failTips, code);
                }
            });
        }
    }

    /**
     * A value of 1 is reported as closed; every other value, including -1, is reported as open.
     */
    private void callonCloseCam(final int isCloseCam) {
        if (this.mCloseCamListener != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (PolyvLiveSurfaceView.this.mCloseCamListener != null)
                        PolyvLiveSurfaceView.this.mCloseCamListener.isCamClosed(isCloseCam == 1);
                }
            });
        }
    }

    /**
     * Linear search of the cached image lists by autoId; returns -1 when the list is empty or the
     * document is not cached yet.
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
     * 初始化的时候绘制新一页并设置当前页面状态
     *
     * @param autoId
     * @param pageId
     */
    private void onDrawFirstFrame(final PolyvLiveOnSliceParent onSliceParent, final long autoId, final int pageId) {
        // Runs on the handler. A first frame discards all queued requests and cancels in-flight
        // image work through clearWaitPageFrame, then starts its own load, or queues itself if
        // another path took the lock in between.
        handler.post(new Runnable() {
            @Override
            public void run() {
                clearWaitPageFrame();
                synchronized (PolyvLiveSurfaceView.this) {
                    if (PolyvLiveSurfaceView.this.drawPageLock) {
                        PolyvLiveSurfaceView.this.onWaitSliceControls.add(onSliceParent);
                    } else {
                        getPPTPicturesAndDraw(autoId, pageId);
                    }
                }
            }
        });
    }

    /**
     * Callers check drawPageLock first; this method takes it unconditionally. pageId is used as an
     * index into the document's image URL list, and the bitmap is requested at the view's measured
     * size so it matches the drawing rectangle.
     */
    private void getPPTPicturesAndDraw(final long autoId, final int pageId) {
        this.drawPageLock = true;
        int index = indexOfOneJsonEntity(autoId);
        if (index > -1) {
            String imageUrl = oneJsonEntities.get(index).images.imageUrls.get(pageId);
            requestManager.load(imageUrl).asBitmap()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new GlideRequestListener(autoId, pageId))
                    .into(this.getMeasuredWidth(), this.getMeasuredHeight());
        } else {
            // A document not cached yet has its image list fetched first and cached before the
            // page load; a failed fetch releases the lock and reports the error, but leaves queued
            // requests waiting until another load finishes.
            mOneJson.getPPTPictures(autoId, getPicUrlDataCount, new PolyvLiveOneJsonListener() {
                @Override
                public void success(PolyvLiveOneJsonEntity onejson) {
                    oneJsonEntities.add(onejson);
                    String imageUrl = onejson.images.imageUrls.get(pageId);
                    requestManager.load(imageUrl).asBitmap()
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(new GlideRequestListener(autoId, pageId))
                            .into(getMeasuredWidth(), getMeasuredHeight());
                }

                @Override
                public void fail(String failTips, int code) {
                    drawPageLock = false;
                    callonError(String.format("获取ppt图片数据失败(%s)", failTips), code);
                }
            });
        }
    }

    /**
     * Carries the autoId and pageId of one request so the loaded bitmap is recorded against the
     * page that asked for it.
     */
    private class GlideRequestListener implements RequestListener<String, Bitmap> {
        public long autoId;
        public int pageId;

        public GlideRequestListener(long autoId, int pageId) {
            this.autoId = autoId;
            this.pageId = pageId;
        }

        /**
         * With nothing queued the same request is restarted; with getPicCount 12 the twelfth
         * failure resets the counter, releases the lock and reports 2004. If requests are queued,
         * the failing page is abandoned and the next queued one starts. Returning true keeps Glide
         * from running its own failure handling on the target.
         */
        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            if (!PolyvLiveSurfaceView.this.isDoDestroy) {
                if (onWaitSliceControls.size() <= 0) {
                    reloadBitmapCount++;
                    if (reloadBitmapCount < getPicCount) {
                        target.getRequest().begin();
                    } else {
                        reloadBitmapCount = 0;
                        drawPageLock = false;
                        callonError(String.format("ppt图片加载失败(%s)", e == null ? "null" : e.getMessage()), 2004);
                    }
                } else {
                    reloadBitmapCount = 0;
                    drawPageLock = false;
                    onDrawWaitPageFrame();
                }
            }
            return true;
        }

        /**
         * The bitmap becomes the latest page even when nothing is drawn, so resume or
         * selectDrawPage can show it later. It is drawn when resumed, and in playback also while
         * paused unless alone, so seeking a paused video still updates the slide.
         */
        @Override
        public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            if (!PolyvLiveSurfaceView.this.isDoDestroy) {
                reloadBitmapCount = 0;
                lastDrawPage.bitmap = bitmap;
                lastDrawPage.autoId = autoId;
                lastDrawPage.pageId = pageId;
                if ((!isDoPause) || (isPlayback && !isAlone)) {
                    Canvas lockCanvas = mHolder.lockCanvas();
                    if (lockCanvas != null) {
                        lockCanvas.drawBitmap(bitmap, null, new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), pptPagePaint);
                        drawPaint(lockCanvas, autoId, pageId);
                        mHolder.unlockCanvasAndPost(lockCanvas);
                        if (isPlayback) {
                            surfaceChangedNoDraw = false;
                        }
                    }
                }
                drawPageLock = false;
                onDrawWaitPageFrame();
            }
            return true;
        }
    }

    /**
     * Synchronized so the lock check and the start of a load cannot interleave with other
     * synchronized callers; a busy pipeline queues the event.
     */
    private synchronized void onDrawSwitchPageFrame(PolyvLiveOnSliceParent onSliceParent, long autoId, int pageId) {
        if (drawPageLock) {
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
     * Pins the small window to the top right of its container after saving its margins, for
     * example a container 1080 wide and a window 360 wide give leftMargin 720. It works only when
     * this view's grandparent is a RelativeLayout, LinearLayout or FrameLayout, and uses the
     * window's layout width.
     */
    @Override
    public void videoViewPPTLiveLayoutChange() {
        if (isPPTViewCanMove) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams layoutParams;
                    if (PolyvLiveSurfaceView.this.getParent().getParent() instanceof RelativeLayout) {
                        layoutParams = (RelativeLayout.LayoutParams) ((View) PolyvLiveSurfaceView.this.getParent()).getLayoutParams();
                    } else if (PolyvLiveSurfaceView.this.getParent().getParent() instanceof LinearLayout) {
                        layoutParams = (LinearLayout.LayoutParams) ((View) PolyvLiveSurfaceView.this.getParent()).getLayoutParams();
                    } else if (PolyvLiveSurfaceView.this.getParent().getParent() instanceof FrameLayout) {
                        layoutParams = (FrameLayout.LayoutParams) ((View) PolyvLiveSurfaceView.this.getParent()).getLayoutParams();
                    } else {
                        return;
                    }
                    layoutChange_left = layoutParams.leftMargin;
                    layoutChange_top = layoutParams.topMargin;
                    layoutParams.topMargin = 0;
                    layoutParams.leftMargin = ((View) PolyvLiveSurfaceView.this.getParent().getParent()).getMeasuredWidth() - layoutParams.width;
                    ((View) PolyvLiveSurfaceView.this.getParent()).setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Restores the saved margins clamped to the container, for example a saved top of 900 with a
     * container 800 high and a window 200 high gives 600, then clears the saved values so a second
     * call does nothing.
     */
    @Override
    public void videoViewPPTLiveLayoutResume() {
        if (isPPTViewCanMove) {
            if (layoutChange_top > -1 && layoutChange_left > -1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams layoutParams;
                        if (PolyvLiveSurfaceView.this.getParent().getParent() instanceof RelativeLayout) {
                            layoutParams = (RelativeLayout.LayoutParams) ((View) PolyvLiveSurfaceView.this.getParent()).getLayoutParams();
                        } else if (PolyvLiveSurfaceView.this.getParent().getParent() instanceof LinearLayout) {
                            layoutParams = (LinearLayout.LayoutParams) ((View) PolyvLiveSurfaceView.this.getParent()).getLayoutParams();
                        } else if (PolyvLiveSurfaceView.this.getParent().getParent() instanceof FrameLayout) {
                            layoutParams = (FrameLayout.LayoutParams) ((View) PolyvLiveSurfaceView.this.getParent()).getLayoutParams();
                        } else {
                            return;
                        }
                        layoutParams.topMargin = Math.min(layoutChange_top, ((View) PolyvLiveSurfaceView.this.getParent().getParent()).getMeasuredHeight() - layoutParams.height);
                        layoutParams.leftMargin = Math.min(layoutChange_left, ((View) PolyvLiveSurfaceView.this.getParent().getParent()).getMeasuredWidth() - layoutParams.width);
                        ((View) PolyvLiveSurfaceView.this.getParent()).setLayoutParams(layoutParams);
                        layoutChange_left = -1;
                        layoutChange_top = -1;
                    }
                });
            }
        }
    }

    /**
     * Work is posted so it runs after the configuration change. The clamps use the larger measured
     * side as height in portrait and as width in landscape, so the result is the same whichever
     * orientation the container's measurement still reflects, for example 1920 by 1080 with a
     * window 480 wide gives leftMargin 1440 in landscape.
     */
    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPPTViewCanMove) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams layoutParams;
                    if (PolyvLiveSurfaceView.this.getParent().getParent() instanceof RelativeLayout) {
                        layoutParams = (RelativeLayout.LayoutParams) ((View) PolyvLiveSurfaceView.this.getParent()).getLayoutParams();
                    } else if (PolyvLiveSurfaceView.this.getParent().getParent() instanceof LinearLayout) {
                        layoutParams = (LinearLayout.LayoutParams) ((View) PolyvLiveSurfaceView.this.getParent()).getLayoutParams();
                    } else if (PolyvLiveSurfaceView.this.getParent().getParent() instanceof FrameLayout) {
                        layoutParams = (FrameLayout.LayoutParams) ((View) PolyvLiveSurfaceView.this.getParent()).getLayoutParams();
                    } else {
                        return;
                    }
                    int measuredHeight = ((View) PolyvLiveSurfaceView.this.getParent().getParent()).getMeasuredHeight();
                    int measuredWidth = ((View) PolyvLiveSurfaceView.this.getParent().getParent()).getMeasuredWidth();
                    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        layoutParams.topMargin = Math.min(layoutChange_top > -1 ? layoutChange_top : portrait_top, Math.max(measuredHeight, measuredWidth) - layoutParams.height);
                        layoutParams.leftMargin = Math.min(layoutChange_left > -1 ? layoutChange_left : portrait_left, Math.min(measuredHeight, measuredWidth) - layoutParams.width);
                        ((View) PolyvLiveSurfaceView.this.getParent()).setLayoutParams(layoutParams);
                    } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        portrait_left = layoutParams.leftMargin;
                        portrait_top = layoutParams.topMargin;
                        layoutParams.topMargin = 0;
                        layoutParams.leftMargin = Math.max(measuredHeight, measuredWidth) - layoutParams.width;
                        ((View) PolyvLiveSurfaceView.this.getParent()).setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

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

    /**
     * Replays a swap that arrived before measuring finished, clearing the pending flag first so it
     * runs once, and then tells the listener swapping is possible.
     */
    @Override
    public void videoViewMeasureFinish() {
        isVideoViewMeasureFinish = true;
        if (hasChangeLocationMessage) {
            hasChangeLocationMessage = !hasChangeLocationMessage;
            doSwapLocation(waitViewCanMove);
        }
        callOnCanSwap(true);
    }

    /**
     * The danmaku container is read from the video side's layout when this view is in the small
     * window, otherwise from this view's parent. The danmaku view is the container's first child,
     * and its on-screen items are cleared before its visibility changes.
     */
    private void setDanmakuVisibility(final int visibility) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isPPTViewCanMove && videoViewDanmakuIndex != -1) {
                    ViewGroup viewGroup = (ViewGroup) getVideoViewParent().getChildAt(videoViewDanmakuIndex);
                    View danmakuView = viewGroup.getChildAt(0);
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
                    View danmakuView = viewGroup.getChildAt(0);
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
     * Whichever view sits in the small window is toggled through its container, so the whole
     * window hides or shows, while the view in the main container is toggled directly.
     */
    private void setViewVisibility(final int visibility, final View... views) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (View view : views) {
                    if (view != null) {
                        if (isPPTViewCanMove) {
                            if (view.equals(PolyvLiveSurfaceView.this)) {
                                ((View) getParent()).setVisibility(visibility);
                            } else {
                                view.setVisibility(visibility);
                            }
                        } else {
                            if (view.equals(isPlayback ? mPlaybackVideoView : mVideoView)) {
                                getVideoViewParent().setVisibility(visibility);
                            } else {
                                view.setVisibility(visibility);
                            }
                        }
                    }
                }
            }
        });
        // Becoming visible re-applies the recorded swap target, because swapLocation gives up
        // while any involved view is hidden; that swap is itself posted, so it runs after the
        // visibility change queued above.
        if (visibility == View.VISIBLE) {
            doSwapLocation(this.waitViewCanMove);
        }
    }

    // viewType: 1 PPT, 2 视频, 3 全部, 4 弹幕, 5 全部和弹幕
    private void setViewVisibility(int visibility, int viewType, View... views) {
        // Types 4 and 5 also clear and toggle the danmaku view; 1, 2, 3 and any other value change
        // only the given views.
        switch (viewType) {
            case 4:
                setDanmakuVisibility(visibility);
                break;
            case 5:
                setDanmakuVisibility(visibility);
                setViewVisibility(visibility, views);
                break;
            default:
                setViewVisibility(visibility, views);
                break;
        }
    }

    /**
     * Unknown types do nothing; the video view passed is the playback or live one according to
     * isPlayback.
     */
    @Override
    public void hideView(int viewType) {
        switch (viewType) {
            case 1:
                setViewVisibility(View.INVISIBLE, 1, this);
                break;
            case 2:
                setViewVisibility(View.INVISIBLE, 2, isPlayback ? mPlaybackVideoView : mVideoView);
                break;
            case 3:
                setViewVisibility(View.INVISIBLE, 3, this, isPlayback ? mPlaybackVideoView : mVideoView);
                break;
            case 4:
                setViewVisibility(View.INVISIBLE, 4);
                break;
            case 5:
                setViewVisibility(View.INVISIBLE, 5, this, isPlayback ? mPlaybackVideoView : mVideoView);
                break;
        }
    }

    /**
     * Mirrors hideView with VISIBLE, so showing also re-applies a pending swap.
     */
    @Override
    public void showView(int viewType) {
        switch (viewType) {
            case 1:
                setViewVisibility(View.VISIBLE, 1, this);
                break;
            case 2:
                setViewVisibility(View.VISIBLE, 2, isPlayback ? mPlaybackVideoView : mVideoView);
                break;
            case 3:
                setViewVisibility(View.VISIBLE, 3, this, isPlayback ? mPlaybackVideoView : mVideoView);
                break;
            case 4:
                setViewVisibility(View.VISIBLE, 4);
                break;
            case 5:
                setViewVisibility(View.VISIBLE, 5, this, isPlayback ? mPlaybackVideoView : mVideoView);
                break;
        }
    }

    /**
     * swapLocation requires this array to be set and its length to equal the child count of the
     * video's container, otherwise it reports 2001 or 2002 and keeps the current layout.
     */
    @Override
    public void setVideoViewSwapToLayoutIndex(int[] videoViewSwapIndex, int videoViewDanmakuIndex) {
        this.videoViewSwapIndex = videoViewSwapIndex;
        this.videoViewDanmakuIndex = videoViewDanmakuIndex;
    }

    /**
     * Pass -1 as the danmaku index when this view's container has no danmaku layer.
     */
    @Override
    public void setPPTViewDefaultIndex(int pptViewIndex, int pptViewDanmakuIndex) {
        this.pptViewIndex = pptViewIndex;
        this.pptViewDanmakuIndex = pptViewDanmakuIndex;
    }

    private float lastX, lastY;

    /**
     * Drags the small window only while this view is in it and the video view wants gestures.
     * lastX is not updated on moves because getX is local to this view, which moves with the
     * window. Each edge is clamped, for example left 100 dragged by -150 gives 0, and a right edge
     * at 1000 in a 1080 parent dragged by +200 is held at 1080.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPPTViewCanMove && isNeedGestureDetector()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastX = event.getX();
                lastY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float x = event.getX();
                float y = event.getY();
                int scrollX = (int) (x - lastX);
                int scrollY = (int) (y - lastY);
                View targetView = (View) this.getParent();
                int moveX = targetView.getLeft() + scrollX;
                int moveY = targetView.getTop() + scrollY;
                int moveParentWidth = ((View) targetView.getParent()).getMeasuredWidth();
                int moveParentHeight = ((View) targetView.getParent()).getMeasuredHeight();
                if (scrollX < 0 && moveX < 0) {
                    moveX = 0;
                }
                if (scrollY < 0 && moveY < 0) {
                    moveY = 0;
                }
                if (scrollX > 0 && targetView.getRight() + scrollX > moveParentWidth) {
                    moveX = targetView.getLeft() + (moveParentWidth - targetView.getRight());
                }
                if (scrollY > 0 && targetView.getBottom() + scrollY > moveParentHeight) {
                    moveY = targetView.getTop() + (moveParentHeight - targetView.getBottom());
                }
                ViewGroup.MarginLayoutParams layoutParams;
                if (this.getParent().getParent() instanceof RelativeLayout) {
                    layoutParams = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
                } else if (this.getParent().getParent() instanceof LinearLayout) {
                    layoutParams = (LinearLayout.LayoutParams) targetView.getLayoutParams();
                } else if (this.getParent().getParent() instanceof FrameLayout) {
                    layoutParams = (FrameLayout.LayoutParams) targetView.getLayoutParams();
                } else {
                    // With an unsupported container type the event is still consumed so no other
                    // handler gets the drag.
                    return true;
                }
                layoutParams.leftMargin = moveX;
                layoutParams.topMargin = moveY;
                targetView.setLayoutParams(layoutParams);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                lastX = 0;
                lastY = 0;
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * 设置所有View的visibility，并记录原来的visibility
     */
    private void setAllViewVisibility(int visibility, int[] preVisibility) {
        // Index 0 of preVisibility stores the slide side and index 1 the video side; whichever
        // view sits in the small window is read and changed through its container.
        for (View view : new View[]{this, isPlayback ? mPlaybackVideoView : mVideoView}) {
            if (view != null) {
                if (isPPTViewCanMove) {
                    if (view.equals(this)) {
                        preVisibility[0] = ((View) getParent()).getVisibility();
                        ((View) getParent()).setVisibility(visibility);
                    } else {
                        preVisibility[1] = view.getVisibility();
                        view.setVisibility(visibility);
                    }
                } else {
                    if (view.equals(isPlayback ? mPlaybackVideoView : mVideoView)) {
                        preVisibility[1] = getVideoViewParent().getVisibility();
                        getVideoViewParent().setVisibility(visibility);
                    } else {
                        preVisibility[0] = view.getVisibility();
                        view.setVisibility(visibility);
                    }
                }
            }
        }
    }

    /**
     * 恢复所有View原来的visibility
     *
     * @param preVisibility
     */
    private void setAllViewVisibility(int[] preVisibility) {
        // Restores from the same slots in the same layout, so it must be called while
        // isPPTViewCanMove still matches its value when the states were saved.
        for (View view : new View[]{this, isPlayback ? mPlaybackVideoView : mVideoView}) {
            if (view != null) {
                if (isPPTViewCanMove) {
                    if (view.equals(this)) {
                        ((View) getParent()).setVisibility(preVisibility[0]);
                    } else {
                        view.setVisibility(preVisibility[1]);
                    }
                } else {
                    if (view.equals(isPlayback ? mPlaybackVideoView : mVideoView)) {
                        getVideoViewParent().setVisibility(preVisibility[1]);
                    } else {
                        view.setVisibility(preVisibility[0]);
                    }
                }
            }
        }
    }

    @Override
    public void setCanSwapListener(PolyvLivePPTCanSwapListener listener) {
        this.mCanSwapListener = listener;
    }

    /**
     * Posted like the other callbacks and skipped when no listener is set by then.
     */
    private void callOnCanSwap(final boolean isCanSwap) {
        if (mCanSwapListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCanSwapListener != null) {
                        mCanSwapListener.canSwap(isCanSwap);
                    }
                }
            });
        }
    }

    /**
     * 交换位置
     *
     * @param isPPTCanMove
     */
    @Override
    public boolean swapLocation(final boolean isPPTCanMove) {
        // Returns false and does nothing while the video view is unmeasured; otherwise records the
        // target and posts a swap that ignores the pause state and forces the views visible while
        // they move.
        return waittingSwapLocation(isPPTCanMove, false);
    }

    /**
     * waittingSetting is forwarded as isSkipZOrder, so a caller can move this view into the small
     * window without giving it media-overlay layering.
     */
    private boolean waittingSwapLocation(final boolean isPPTCanMove, final boolean waittingSetting) {
        if (!isVideoViewMeasureFinish)
            return false;
        waitViewCanMove = isPPTCanMove;
        handler.post(new Runnable() {
            @Override
            public void run() {
                swapLocation(isPPTCanMove, true, true, waittingSetting);
            }
        });
        return true;
    }

    /**
     * Queues a swap back to the main container followed by a swap into the small window without
     * the overlay flag; both are posted, so they run in that order on the handler.
     */
    @Override
    public boolean waittingSwapLocationSur() {
        swapLocation(false);
        return waittingSwapLocation(true, true);
    }

    /**
     * 交换位置
     *
     * @param isPPTCanMove 是否移动PPT而不移动视频
     * @param isSkipZOrder 是否跳过OverLay操作
     */
    private void swapLocation(boolean isPPTCanMove, boolean isIgnorePause, boolean isSetVisibility, boolean isSkipZOrder) {
        // Returns at once when already in the requested layout. The views are forced visible first
        // because the move happens only when this view, the video view and both containers are
        // visible; otherwise nothing moves and isPPTViewCanMove keeps its value.
        if (this.isPPTViewCanMove == isPPTCanMove)
            return;
        final int[] preVisibility = new int[]{0, 0};
        if (isSetVisibility)
            setAllViewVisibility(View.VISIBLE, preVisibility);
        //以下需要在可见状态下才能进行交换View
        if (getVisibility() == View.VISIBLE
                && ((View) getParent()).getVisibility() == View.VISIBLE
                && getVideoViewVisibility() == View.VISIBLE
                && getVideoViewParent().getVisibility() == View.VISIBLE) {
            //交换View
            if (videoViewSwapIndex == null) {
                waitViewCanMove = isPPTViewCanMove;
                callonError(String.format("videoView交换索引不能为空(%s)", "videoViewSwapIndex is " + videoViewSwapIndex), 2001);
                return;
            }
            ViewGroup videoViewParent = getVideoViewParent();
            ViewGroup pptParent = (ViewGroup) getParent();
            // The video container's children are always taken from index 0 so they move in their
            // original order. A target index above pptViewIndex is shifted by one because this
            // view still occupies its slot, for example with pptViewIndex 1 the index 2 becomes 3.
            if (isPPTCanMove) {
                int childCount = videoViewParent.getChildCount();
                if (childCount != videoViewSwapIndex.length) {
                    waitViewCanMove = isPPTViewCanMove;
                    callonError(String.format("videoView交换索引设置错误(%s)", "videoView parent getChildCount is " + childCount + ", but swapIndexCount is " + videoViewSwapIndex.length), 2002);
                    return;
                }
                if (isDoPause && !isIgnorePause)
                    return;
                for (int i = 0; i < childCount; i++) {
                    View temp = videoViewParent.getChildAt(0);
                    videoViewParent.removeView(temp);
                    if (temp == (isPlayback ? mPlaybackVideoView : mVideoView)) {
                        IRenderView renderView = getVideoViewRenderView();
                        if (renderView instanceof SurfaceRenderView) {
                            ((SurfaceRenderView) renderView).setZOrderMediaOverlay(false);
                        }
                    }
                    // The video's own surface loses media-overlay layering here because it is
                    // moving into the main container, and its aspect ratio switches to fit.
                    pptParent.addView(temp, videoViewSwapIndex[i] > pptViewIndex ? videoViewSwapIndex[i] + 1 : videoViewSwapIndex[i]);
                }
                setVideoViewAspectRatio(false);
                // This view goes to index 0 of the former video container, which becomes the small
                // window, and gets media-overlay layering so its surface stays above the video in
                // the main container.
                pptParent.removeView(this);
                if (!isSkipZOrder)
                    setZOrderMediaOverlay(true);
                videoViewParent.addView(this, 0);
                reInvalidatePptDanmaku(pptParent, true);
            } else {
                if (isDoPause && !isIgnorePause)
                    return;
                // The children are collected by swap index before this view is inserted, because
                // inserting it at pptViewIndex would shift the positions being read.
                List<View> tempView = new ArrayList<>();
                for (int i = 0; i < videoViewSwapIndex.length; i++) {
                    tempView.add(videoViewParent.getChildAt(videoViewSwapIndex[i]));
                }
                pptParent.removeView(this);
                setZOrderMediaOverlay(false);
                videoViewParent.addView(this, pptViewIndex);
                for (int i = 0; i < tempView.size(); i++) {
                    View temp = tempView.get(i);
                    videoViewParent.removeView(temp);
                    if (temp == (isPlayback ? mPlaybackVideoView : mVideoView)) {
                        IRenderView renderView = getVideoViewRenderView();
                        if (renderView instanceof SurfaceRenderView) {
                            ((SurfaceRenderView) renderView).setZOrderMediaOverlay(true);
                        }
                    }
                    // Children return to their original parent at positions 0, 1, 2 and so on in
                    // swap-index order, and the video's surface regains overlay layering because
                    // it is back in the small window.
                    pptParent.addView(temp, i);
                }
                setVideoViewAspectRatio(true);
                reInvalidateVideoViewDanmaku(videoViewParent, true);
            }
            this.isPPTViewCanMove = isPPTCanMove;
            if (isSetVisibility)
                setAllViewVisibility(preVisibility);
        }
    }

    /**
     * Swap without skipping the overlay flag, run immediately on the calling thread.
     */
    private void swapLocation(boolean isPPTCanMove, boolean isIgnorePause, boolean isSetVisibility) {
        swapLocation(isPPTCanMove, isIgnorePause, isSetVisibility, false);
    }

    /**
     * Posted to the handler without forcing visibility, so hidden views make the swap wait for the
     * next show.
     */
    private void swapLocation(final boolean isPPTCanMove, final boolean isIgnorePause) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                swapLocation(isPPTCanMove, isIgnorePause, false);
            }
        });
    }

    private void doSwapLocation(boolean isPPTCanMove) {
        doSwapLocation(isPPTCanMove, false);
    }

    /**
     * Records the target before checking, so videoViewMeasureFinish and resume can replay it
     * later.
     */
    private void doSwapLocation(final boolean waitViewCanMove, final boolean isIgnorePause) {
        this.waitViewCanMove = waitViewCanMove;
        if (this.isVideoViewMeasureFinish) {
            swapLocation(waitViewCanMove, isIgnorePause);
        } else {
            this.hasChangeLocationMessage = true;
        }
    }

    /**
     * These helpers pick the playback or live video view by isPlayback, so the matching initParams
     * must have been called.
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

    /**
     * The playback view takes 1 for fill and 0 for fit; the live view takes the named screen-size
     * constants. Fill is used while the video is in the small window.
     */
    private boolean setVideoViewAspectRatio(boolean isFillParent) {
        return isPlayback ? mPlaybackVideoView.setAspectRatio(isFillParent ? 1 : 0)
                : mVideoView.setAspectRatio(isFillParent ? PolyvLivePlayerScreenSize.AR_ASPECT_FILL_PARENT : PolyvLivePlayerScreenSize.AR_ASPECT_FIT_PARENT);
    }


    /**
     * Switches the view to playback mode; the chat manager is not involved.
     */
    @Override
    public void initParams(@NonNull PolyvVideoView videoView) {
        this.isPlayback = true;
        this.mPlaybackVideoView = videoView;
    }

    /**
     * 补绘当前数据之前1秒内的数据
     *
     * @param index
     * @param time
     */
    private void onDrawTweenFrame(int index, long time, List<PolyvLivePPTContentEntity> data, LinkedList<PolyvLiveOnSliceParent> onSliceParents) {
        // Walks backwards from index collecting events less than 1000 ms before time, prepends
        // each so replay runs oldest first, then replays them. For time 10500 with earlier events
        // at 10200, 9800 and 9300, the first two are kept and 9300 ends the walk. An open or start
        // event with a non-positive timestamp inside the window, or any other type, ends the walk
        // without replaying.
        int preIndex = index - 1;
        if (preIndex < 0) {
            onDrawTweenFrameData(onSliceParents);
        } else {
            PolyvLiveOnSliceParent onSliceParent = data.get(preIndex).onSliceParent;
            if (onSliceParent instanceof PolyvLiveOnSliceOpen) {
                long timeStamp = ((PolyvLiveOnSliceOpen) onSliceParent).data.timeStamp;
                if (time - timeStamp >= 1000) {
                    onDrawTweenFrameData(onSliceParents);
                } else if (timeStamp > 0) {
                    onSliceParents.addFirst(onSliceParent);
                    onDrawTweenFrame(preIndex, time, data, onSliceParents);
                }
            } else if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                long timeStamp = ((PolyvLiveOnSliceControl) onSliceParent).data.timeStamp;
                if (time - timeStamp >= 1000) {
                    onDrawTweenFrameData(onSliceParents);
                } else {
                    onSliceParents.addFirst(onSliceParent);
                    onDrawTweenFrame(preIndex, time, data, onSliceParents);
                }
            } else if (onSliceParent instanceof PolyvLiveOnSliceStart) {
                long timeStamp = ((PolyvLiveOnSliceStart) onSliceParent).timeStamp;
                if (time - timeStamp >= 1000) {
                    onDrawTweenFrameData(onSliceParents);
                } else if (timeStamp > 0) {
                    onSliceParents.addFirst(onSliceParent);
                    onDrawTweenFrame(preIndex, time, data, onSliceParents);
                }
            }
        }
    }

    /**
     * Each replayed event goes through onDrawSwitchPageFrame, so the first one starts a load and
     * the rest queue behind it in the same order. Control events other than page switches and
     * start events with autoId -1 are skipped.
     */
    private void onDrawTweenFrameData(List<PolyvLiveOnSliceParent> parents) {
        for (int i = 0; i < parents.size(); i++) {
            PolyvLiveOnSliceParent onSliceParent = parents.get(i);
            if (onSliceParent instanceof PolyvLiveOnSliceOpen) {
                PolyvLiveOnSliceOpen onSliceOpen = (PolyvLiveOnSliceOpen) onSliceParent;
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
     * The toggle map is sorted newest first, so the first key not after time is the latest toggle;
     * with toggles at 5000 true and 20000 false, time 12500 gives true. With no earlier toggle the
     * video stays main. Nothing happens while paused.
     */
    private void doPlaybackSwapLocation(TreeMap<Long, Boolean> shareScreenData, long time) {
        if (!isDoPause) {
            boolean isPPTCanMove = false;
            //时间按从大到小排列，取第一个不晚于当前时间的数据
            for (long toggleTime : shareScreenData.keySet()) {
                if (time >= toggleTime) {
                    isPPTCanMove = shareScreenData.get(toggleTime);
                    break;
                }
            }
            doSwapLocation(isPPTCanMove, false);
        }
    }

    /**
     * Falls back to the current list when no earlier list has been replaced.
     */
    @Override
    public List<PolyvLivePPTContentEntity> getPrePPTPlaybackData() {
        return prePptData != null ? prePptData : getPPTPlaybackData();
    }

    @Override
    public List<PolyvLivePPTContentEntity> getPPTPlaybackData() {
        return pptData;
    }

    @Override
    public void setPPTPlaybackData(List<PolyvLivePPTContentEntity> data) {
        setPPTPlaybackData(data, true);
    }

    @Override
    public void setPPTPlaybackData(String channelId, String vid, boolean sort) {
        setPPTPlaybackData(channelId, vid, sort, true);
    }

    /**
     * The previous fetch is cancelled and the view reset right away; on success the list is
     * installed without a second reset.
     */
    @Override
    public void setPPTPlaybackData(String channelId, String vid, boolean sort, final boolean isPPTResumeDraw) {
        livePPTContent.shutdown();
        resetPPTData(isPPTResumeDraw);
        livePPTContent.getPPTContent(vid, channelId, sort, getPPTPlaybackDataCount, new PolyvLivePPTContentListener() {
            @Override
            public void success(final List<PolyvLivePPTContentEntity> newData) {
                PolyvLiveSurfaceView.this.setPPTPlaybackData(newData, isPPTResumeDraw, true);
            }

            @Override
            public void fail(String failTips, int code) {
                callonError(String.format("获取ppt数据失败(%s)", failTips), code);
            }
        });
    }

    @Override
    public void setPPTPlaybackData(List<PolyvLivePPTContentEntity> data, boolean isPPTResumeDraw) {
        setPPTPlaybackData(data, isPPTResumeDraw, false);
    }

    /**
     * 重置PPT
     *
     * @param isPPTResumeDraw
     */
    private synchronized void resetPPTData(boolean isPPTResumeDraw) {
        // Stops the timer, clears session state and pages, and moves this view back out of the
        // small window synchronously. Clearing playbackLastParent makes the next tick redraw even
        // if it lands on the same event as before.
        if (isPPTResumeDraw) {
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
     * Stores the raw list before filtering, then keeps only page-showing events. Identity and draw
     * slices and non-page-switch controls are dropped, screen-share controls go into a map sorted
     * by descending time, and the index steps back after each removal so the element that slides
     * into its place is also checked.
     */
    private synchronized void setPPTPlaybackData(final List<PolyvLivePPTContentEntity> newData, final boolean isPPTResumeDraw, boolean isAlreadyReset) {
        prePptData = pptData;
        pptData = newData;
        if (!isAlreadyReset) {
            resetPPTData(isPPTResumeDraw);
        }
        if (newData != null && newData.size() != 0) {
            //筛选合法数据
            final List<PolyvLivePPTContentEntity> data = new ArrayList<>(newData);
            final TreeMap<Long, Boolean> shareScreenData = new TreeMap<>(Collections.reverseOrder());
            for (int i = 0; i < data.size(); i++) {
                PolyvLiveOnSliceParent onSliceParent = data.get(i).onSliceParent;

                boolean isDeleteData = false;
                if (onSliceParent instanceof PolyvLiveOnSliceID || onSliceParent instanceof PolyvLiveOnSliceDraw) {
                    isDeleteData = true;
                } else if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                    if (!"switchpage".equals(((PolyvLiveOnSliceControl) onSliceParent).data.type)) {
                        isDeleteData = true;
                        if ("ScreenShare".equals(((PolyvLiveOnSliceControl) onSliceParent).data.type)) {
                            PolyvLiveOnSliceControl control = (PolyvLiveOnSliceControl) onSliceParent;
                            shareScreenData.put(control.data.timeStamp, control.data.isShareOpen == 1);
                        }
                    }
                }
                if (isDeleteData) {
                    data.remove(i);
                    i--;
                }
            }

            if (data.size() == 0) {
                callonError(String.format("ppt数据不合法(%s)", "pptData valid size is 0"), 2006);
            } else {
                // One thread polls every playbackPPTRate milliseconds starting at once; the
                // scheduler is stopped by resetPPTData and destroy.
                this.playbackSchedule = Executors.newScheduledThreadPool(1);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (isFirstCreated && (!isPPTResumeDraw || mPlaybackVideoView.isPPTResume())) {
                            // Position is floored to a whole second plus 500 and duration floored
                            // to a whole second, for example 12345 ms gives 12500 and a 60999 ms
                            // duration gives 60000. A value past the end or a completed video uses
                            // the duration.
                            int runTime = mPlaybackVideoView.getCurrentPosition() / 1000 * 1000 + 500;
                            int duration = mPlaybackVideoView.getDuration() / 1000 * 1000;
                            if (runTime > duration || mPlaybackVideoView.isCompletedState()) {
                                runTime = duration;
                            }
                            // Scans from the newest event for the first one not after runTime. The
                            // swap state is applied on every tick, but the page is reloaded only
                            // when that event differs from the last one drawn, with the events of
                            // the preceding second replayed first.
                            for (int i = data.size() - 1; i >= 0; i--) {
                                PolyvLiveOnSliceParent onSliceParent = data.get(i).onSliceParent;
                                if (onSliceParent instanceof PolyvLiveOnSliceOpen) {
                                    PolyvLiveOnSliceOpen slice = (PolyvLiveOnSliceOpen) onSliceParent;
                                    if (slice.data.timeStamp <= runTime) {
                                        doPlaybackSwapLocation(shareScreenData, runTime);
                                        if (onSliceParent != playbackLastParent) {
                                            playbackLastParent = onSliceParent;
                                            onDrawTweenFrame(i, runTime, data, new LinkedList<PolyvLiveOnSliceParent>());
                                            onDrawSwitchPageFrame(slice, slice.data.autoId, slice.data.pageId);
                                        }
                                        return;
                                    }
                                } else if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                                    PolyvLiveOnSliceControl slice = (PolyvLiveOnSliceControl) onSliceParent;
                                    if (slice.data.timeStamp <= runTime) {
                                        doPlaybackSwapLocation(shareScreenData, runTime);
                                        if (onSliceParent != playbackLastParent) {
                                            playbackLastParent = onSliceParent;
                                            onDrawTweenFrame(i, runTime, data, new LinkedList<PolyvLiveOnSliceParent>());
                                            if ("switchpage".equals(slice.data.type)) {
                                                onDrawSwitchPageFrame(slice, slice.data.autoId, slice.data.pageId);
                                            }
                                        }
                                        return;
                                    }
                                } else if (onSliceParent instanceof PolyvLiveOnSliceStart) {
                                    PolyvLiveOnSliceStart slice = (PolyvLiveOnSliceStart) onSliceParent;
                                    if (slice.data.autoId != -1 && slice.timeStamp <= runTime) {
                                        doPlaybackSwapLocation(shareScreenData, runTime);
                                        if (onSliceParent != playbackLastParent) {
                                            playbackLastParent = onSliceParent;
                                            onDrawTweenFrame(i, runTime, data, new LinkedList<PolyvLiveOnSliceParent>());
                                            onDrawSwitchPageFrame(slice, slice.data.autoId, slice.data.pageId);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                };
                playbackSchedule.scheduleAtFixedRate(task, 0, playbackPPTRate, TimeUnit.MILLISECONDS);
            }
        } else {
            // Reported with 2005 when the list itself is missing or empty, against 2006 when
            // filtering leaves nothing.
            callonError(String.format("ppt数据不合法(%s)", newData == null ? "pptData is null" : "pptData size is 0"), 2005);
        }
    }

    //直播
    //--------------------------------------------------------------------------------------------------------------

    private synchronized void clearAllOnSliceDraw() {
        // Empties the strokes of every page while keeping the page entries; a redraw happens only
        // if something was removed, the view is resumed and history has loaded.
        boolean needRedraw = false;
        for (int i = 0; i < drawEntities.size(); i++) {
            PolyvLivePPTDrawEntity drawEntity = drawEntities.get(i);
            if (drawEntity.onSliceDraws.size() > 0) {
                drawEntity.onSliceDraws.clear();
                needRedraw = true;
            }
        }
        if (!isDoPause && isGetContentSuccess && needRedraw) {
            selectDrawPage();
        }
    }

    /**
     * Only the first entry for the page is cleared, and the redraw follows only when it had
     * strokes.
     */
    private synchronized void clearOnSliceDraw(long autoId, int pageId) {
        for (int i = 0; i < drawEntities.size(); i++) {
            PolyvLivePPTDrawEntity drawEntity = drawEntities.get(i);
            if (autoId == drawEntity.autoId && pageId == drawEntity.pageId) {
                if (drawEntity.onSliceDraws.size() > 0) {
                    drawEntity.onSliceDraws.clear();
                    if (!isDoPause && isGetContentSuccess) {
                        selectDrawPage();
                    }
                }
                break;
            }
        }
    }

    /**
     * ID is compared with the stroke's position in the page's list, so with five strokes an ID of
     * 2 removes the third one; an ID outside the list removes nothing and triggers no redraw.
     */
    private synchronized void deleteOnSliceDraw(int ID, long autoId, int pageId) {
        for (int i = 0; i < drawEntities.size(); i++) {
            PolyvLivePPTDrawEntity drawEntity = drawEntities.get(i);
            if (autoId == drawEntity.autoId && pageId == drawEntity.pageId) {
                for (int j = 0; j < drawEntity.onSliceDraws.size(); j++) {
                    if (ID == j) {
                        //删除前页面的相应画线
                        {
                            drawEntity.onSliceDraws.remove(drawEntity.onSliceDraws.get(j));
                        }
                        if (!isDoPause && isGetContentSuccess) {
                            //刷新PPT页面
                            selectDrawPage();
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * A text item whose ID matches one already on the page replaces that item's data in place;
     * every other item is appended. A page without an entry gets a new one, and the redraw follows
     * only when resumed and history has loaded.
     */
    private synchronized void addOnSliceDraw(PolyvLiveOnSliceDraw onSliceDraw) {
        for (int i = 0; i < drawEntities.size(); i++) {
            PolyvLivePPTDrawEntity drawEntity = drawEntities.get(i);
            long autoId = onSliceDraw.data.autoId;
            int pageId = onSliceDraw.data.pageId;
            if (autoId == drawEntity.autoId && pageId == drawEntity.pageId) {
                if ("text".equals(onSliceDraw.data.type)) {
                    for (int j = 0; j < drawEntity.onSliceDraws.size(); j++) {
                        PolyvLiveOnSliceDraw onSlicePaint = drawEntity.onSliceDraws.get(j);
                        if (onSliceDraw.data.ID == onSlicePaint.data.ID) {
                            onSlicePaint.data = onSliceDraw.data;
                            if (!isDoPause && isGetContentSuccess) {
                                selectDrawPage();
                            }
                            return;
                        }
                    }
                }
                drawEntity.add(onSliceDraw);
                if (!isDoPause && isGetContentSuccess) {
                    selectDrawPage();
                }
                return;
            }
        }
        PolyvLivePPTDrawEntity drawEntity = new PolyvLivePPTDrawEntity();
        drawEntity.autoId = onSliceDraw.data.autoId;
        drawEntity.pageId = onSliceDraw.data.pageId;
        drawEntity.add(onSliceDraw);
        drawEntities.add(drawEntity);
        if (!isDoPause && isGetContentSuccess) {
            selectDrawPage();
        }
    }

    /**
     * Clearing isGetContentSuccess first keeps the replayed history events from redrawing one by
     * one.
     */
    private void getPPTContent(String sessionId, String roomId) {
        pptContent.shutdown();
        isGetContentSuccess = false;
        pptContent.getPPTContent(sessionId, roomId, getPicUrlDataCount, new PolyvLivePPTContentListener() {
            @Override
            public void success(List<PolyvLivePPTContentEntity> contentEntities) {
                // History is replayed into an empty list in order, including deletes and page
                // opens, and the strokes held before the fetch are added again on top, so strokes
                // received live while the fetch ran survive. A single redraw follows.
                synchronized (PolyvLiveSurfaceView.this) {
                    List<PolyvLivePPTDrawEntity> oldDrawEntities = new ArrayList<>(drawEntities);
                    drawEntities.clear();
                    for (int i = 0; i < contentEntities.size(); i++) {
                        PolyvLiveOnSliceParent onSliceParent = contentEntities.get(i).onSliceParent;
                        if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                            PolyvLiveOnSliceControl onSliceControl = (PolyvLiveOnSliceControl) onSliceParent;
                            if ("delete".equals(onSliceControl.data.type)) {
                                deleteOnSliceDraw(onSliceControl.data.ID, onSliceControl.data.autoId, onSliceControl.data.pageId);
                            } else if ("alldelete".equals(onSliceControl.data.type)) {
                                clearOnSliceDraw(onSliceControl.data.autoId, onSliceControl.data.pageId);
                            }
                        } else if (onSliceParent instanceof PolyvLiveOnSliceDraw) {
                            PolyvLiveOnSliceDraw onSliceDraw = (PolyvLiveOnSliceDraw) onSliceParent;
                            addOnSliceDraw(onSliceDraw);
                        } else if (onSliceParent instanceof PolyvLiveOnSliceOpen) {
                            clearAllOnSliceDraw();
                        }
                    }
                    for (int i = 0; i < oldDrawEntities.size(); i++) {
                        PolyvLivePPTDrawEntity oldDrawEntity = oldDrawEntities.get(i);
                        for (int j = 0; j < oldDrawEntity.onSliceDraws.size(); j++) {
                            addOnSliceDraw(oldDrawEntity.onSliceDraws.get(j));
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

    /**
     * 是否开启ppt画笔开关。默认关闭。
     */
    private boolean isOpenBrush;

    /**
     * The listener runs on the chat manager's thread and ignores events in playback or alone mode.
     * Any exception while parsing or handling an event is reported with code 2003 instead of
     * propagating.
     */
    @Override
    public void initParams(@NonNull PolyvChatManager chatManager, @NonNull PolyvLiveVideoView videoView) {
        this.isPlayback = false;
        this.mChatManager = chatManager;
        this.mVideoView = videoView;
        this.mChatManager.setPptDataListener(new PolyvChatManager.PPTDataListener() {
            @Override
            public void onData(String channelId, String event, String jsonStr) {
                if (isPlayback || isAlone) {
                    return;
                }
                try {
                    // An identity event starts a session: it fetches that session's stroke
                    // history, applies the share-screen state, draws the current page and reports
                    // the camera state.
                    if ("onSliceID".equals(event)) {
                        PolyvLiveOnSliceID onSliceID = PolyvLiveOnSliceID.jsonToObject(jsonStr);
                        if (onSliceID != null) {
                            getPPTContent(onSliceID.data.sessionId, channelId);
                            doSwapLocation(onSliceID.data.isShareOpen == 1);
                            onDrawFirstFrame(onSliceID, onSliceID.data.autoId, onSliceID.data.pageId);
                            callonCloseCam(onSliceID.data.isCamClosed);
                        }
                    } else if ("onSliceStart".equals(event)) {
                        PolyvLiveOnSliceStart onSliceStart = PolyvLiveOnSliceStart.jsonToObject(jsonStr);
                        // autoId -1 means no page to show and isCamClosed -1 means no camera
                        // change, so either part can be absent.
                        if (onSliceStart.data.autoId != -1) {
                            onDrawFirstFrame(onSliceStart, onSliceStart.data.autoId, onSliceStart.data.pageId);
                        }
                        if (onSliceStart.data.isCamClosed != -1) {
                            callonCloseCam(onSliceStart.data.isCamClosed);
                        }
                    } else if ("onSliceDraw".equals(event)) {
                        PolyvLiveOnSliceDraw onSliceDraw = PolyvLiveOnSliceDraw.jsonToObject(jsonStr);
                        addOnSliceDraw(onSliceDraw);
                    } else if ("onSliceControl".equals(event)) {
                        PolyvLiveOnSliceControl onSliceControl = PolyvLiveOnSliceControl.jsonToObject(jsonStr);
                        // Control events switch pages, toggle screen sharing, report the camera,
                        // delete one stroke or clear a page, according to their type; other types
                        // are ignored.
                        if ("switchpage".equals(onSliceControl.data.type)) {
                            onDrawSwitchPageFrame(onSliceControl, onSliceControl.data.autoId, onSliceControl.data.pageId);
                        } else if ("ScreenShare".equals(onSliceControl.data.type)) {
                            doSwapLocation(onSliceControl.data.isShareOpen == 1);
                        } else if ("closeCamera".equals(onSliceControl.data.type)) {
                            callonCloseCam(onSliceControl.data.isCamClosed);
                        } else if ("delete".equals(onSliceControl.data.type)) {
                            deleteOnSliceDraw(onSliceControl.data.ID, onSliceControl.data.autoId, onSliceControl.data.pageId);
                        } else if ("alldelete".equals(onSliceControl.data.type)) {
                            clearOnSliceDraw(onSliceControl.data.autoId, onSliceControl.data.pageId);
                        }
                    } else if ("onSliceOpen".equals(event)) {
                        clearAllOnSliceDraw();
                    }
                } catch (Exception e) {
                    callonError(String.format("数据异常(%s)", e.getMessage()), 2003);
                }
            }
        });
    }

    /**
     * If the surface already exists, login happens now; otherwise isDoStart makes surfaceCreated
     * do it.
     */
    @Override
    public void setFirstLive() {
        if (isFirstCreated) {
            mChatManager.reset();
            mChatManager.delayLogin();
        }
        isDoStart = true;
    }

    /**
     * Shortcut that binds the live chat manager and video view and then starts.
     */
    @Override
    public void setFirstLive(@NonNull PolyvChatManager chatManager, @NonNull PolyvLiveVideoView videoView) {
        initParams(chatManager, videoView);
        setFirstLive();
    }

    @Override
    public void setLoadErrorListener(PolyvLivePPTLoadErrorListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setCloseCamListener(PolyvLiveCloseCamListener listener) {
        this.mCloseCamListener = listener;
    }

    /**
     * Uses a fixed default image address as the photo.
     */
    @Override
    public void setNextLive(String channelId, String userId, String accountId) {
        setNextLive(channelId, userId, accountId, "http://cdn.example/images/effect/effect-device.png");
    }

    /**
     * Cancels the image-list fetch and every Glide request, drops all queued page requests and
     * releases the lock, so whatever runs next starts from an idle pipeline.
     */
    private synchronized void clearWaitPageFrame() {
        mOneJson.shutdown();
        requestManager.onDestroy();
        onWaitSliceControls.removeAll(onWaitSliceControls);
        drawPageLock = false;
    }

    /**
     * With all set, the view also pauses and forgets both stored bitmaps, so later redraws show
     * nothing until a new page loads. Clearing with CLEAR mode leaves the surface transparent.
     */
    @Override
    public void clearCanvas(boolean all) {
        if (all) {
            isDoPause = true;
            lastDrawPage.bitmap = null;
            pauseDrawPage.bitmap = null;
            clearWaitPageFrame();
        }
        Canvas lockCanvas = mHolder.lockCanvas();
        if (lockCanvas != null) {
            lockCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mHolder.unlockCanvasAndPost(lockCanvas);
        }
    }

    /**
     * Resets per-session state, including the measured flag, so swaps wait for the next
     * videoViewMeasureFinish. The small window's size captured in reInvalidate is written back to
     * whichever container currently is the small window.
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
                ViewGroup.LayoutParams params = ((ViewGroup) getParent()).getLayoutParams();
                params.width = moveParentViewWidth;
                params.height = moveParentViewHeight;
                ((ViewGroup) getParent()).setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = getVideoViewParent().getLayoutParams();
                params.width = moveParentViewWidth;
                params.height = moveParentViewHeight;
                getVideoViewParent().setLayoutParams(params);
            }
        }
    }

    /**
     * Once the surface exists, the old session is cleared, this view is moved back out of the
     * small window synchronously, and a full login follows.
     */
    @Override
    public void setNextLive(String channelId, String userId, String accountId, String photoUrl) {
        if (isFirstCreated) {
            prepareForNext();
            mChatManager.reset();
            if (isPPTViewCanMove) {
                swapLocation(false, true, true);
            }
            mChatManager.login(channelId, userId, accountId, photoUrl);
        } else {
            //surface尚未创建时，只进行ppt登录
            mChatManager.pptLogin(channelId, userId, accountId, photoUrl);
        }
        isDoStart = true;
    }

    @Override
    public void notiActivityPause() {

    }

    @Override
    public void notiActivityStop() {

    }

    /**
     * Runs its body only on the first creation, so surface recreation does not log in again.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        //首次创建surface时，若已请求开始直播则登录
        if (!isFirstCreated) {
            isFirstCreated = !isFirstCreated;
            if (isDoStart) {
                mChatManager.reset();
                mChatManager.delayLogin();
            }
        }
    }

    /**
     * Every size change redraws the current page at the new size. The first one also registers a
     * global layout listener that marks the first layout done, re-adds the views so their z-order
     * applies, and removes itself using the API available on the running SDK level.
     */
    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, int format, int width, int height) {
        selectDrawPage();
        //首次布局完成后重新设置PPT和视频View的层级
        if (!isReInvalided) {
            isReInvalided = true;
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    isFirstLayoutDone = true;
                    reInvalidate();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * isSwap picks the video side's danmaku index, because after a swap that container has moved
     * into this view's former parent. The danmaku view is removed and re-added so its on-top
     * setting takes effect, since SurfaceView layering applies when the view is attached.
     */
    private void reInvalidatePptDanmaku(ViewGroup group, boolean isSwap) {
        int danmakuIndex;
        if (isSwap) {
            danmakuIndex = this.videoViewDanmakuIndex;
        } else {
            danmakuIndex = pptViewDanmakuIndex;
        }
        if (danmakuIndex != -1) {
            ViewGroup danmakuParent = (ViewGroup) group.getChildAt(danmakuIndex);
            View danmakuView = danmakuParent.getChildAt(0);
            if (danmakuView != null) {
                danmakuParent.removeView(danmakuView);
                if (danmakuView instanceof DanmakuSurfaceView) {
                    ((DanmakuSurfaceView) danmakuView).setZOrderOnTop(true);
                }
                danmakuParent.addView(danmakuView, 0);
            }
        }
    }

    /**
     * The mirror of reInvalidatePptDanmaku: after swapping back, this view's danmaku container is
     * found in the video's parent at pptViewDanmakuIndex.
     */
    private void reInvalidateVideoViewDanmaku(ViewGroup group, boolean isSwap) {
        int danmakuIndex;
        if (isSwap) {
            danmakuIndex = this.pptViewDanmakuIndex;
        } else {
            danmakuIndex = videoViewDanmakuIndex;
        }
        if (danmakuIndex != -1) {
            ViewGroup danmakuParent = (ViewGroup) group.getChildAt(danmakuIndex);
            View danmakuView = danmakuParent.getChildAt(0);
            if (danmakuView != null) {
                danmakuParent.removeView(danmakuView);
                if (danmakuView instanceof DanmakuSurfaceView) {
                    ((DanmakuSurfaceView) danmakuView).setZOrderOnTop(true);
                }
                danmakuParent.addView(danmakuView, 0);
            }
        }
    }

    /**
     * 重新添加PPT和视频View，使层级设置生效
     */
    private void reInvalidate() {
        // Each surface is removed and re-added at its old index so its media-overlay flag takes
        // effect; the one in the small window gets the flag and the one in the main container
        // loses it. The small window's measured size is captured here for prepareForNext.
        if (!isPPTViewCanMove) {
            ViewGroup pptParent = (ViewGroup) getParent();
            int pptIndex = pptParent.indexOfChild(this);
            pptParent.removeView(this);
            setZOrderMediaOverlay(false);
            pptParent.addView(this, pptIndex);
            ViewGroup videoViewParent = getVideoViewParent();
            moveParentViewWidth = videoViewParent.getMeasuredWidth();
            moveParentViewHeight = videoViewParent.getMeasuredHeight();
            int videoIndex = videoViewParent.indexOfChild(isPlayback ? mPlaybackVideoView : mVideoView);
            videoViewParent.removeView(isPlayback ? mPlaybackVideoView : mVideoView);
            IRenderView renderView = getVideoViewRenderView();
            if (renderView instanceof SurfaceRenderView) {
                ((SurfaceRenderView) renderView).setZOrderMediaOverlay(true);
            }
            videoViewParent.addView(isPlayback ? mPlaybackVideoView : mVideoView, videoIndex);
            reInvalidatePptDanmaku(pptParent, false);
        } else {
            ViewGroup videoViewParent = getVideoViewParent();
            int videoIndex = videoViewParent.indexOfChild(isPlayback ? mPlaybackVideoView : mVideoView);
            videoViewParent.removeView(isPlayback ? mPlaybackVideoView : mVideoView);
            IRenderView renderView = getVideoViewRenderView();
            if (renderView instanceof SurfaceRenderView) {
                ((SurfaceRenderView) renderView).setZOrderMediaOverlay(false);
            }
            videoViewParent.addView(isPlayback ? mPlaybackVideoView : mVideoView, videoIndex);
            ViewGroup pptParent = (ViewGroup) getParent();
            moveParentViewWidth = pptParent.getMeasuredWidth();
            moveParentViewHeight = pptParent.getMeasuredHeight();
            int pptIndex = pptParent.indexOfChild(this);
            pptParent.removeView(this);
            setZOrderMediaOverlay(true);
            pptParent.addView(this, pptIndex);
            reInvalidateVideoViewDanmaku(videoViewParent, false);
        }
    }

    /**
     * 对等待绘制的item的轮询绘制，主要用于在没有等待才做的情况下，进行ppt数据绘制
     */
    private synchronized void onDrawWaitPageFrame() {
        // Starts at most one queued request, oldest first. Control, open, ID and start slices are
        // dispatched; any other queued type is removed without drawing.
        if (!drawPageLock && onWaitSliceControls.size() > 0) {
            // The request is removed before dispatch. Identity and start requests go through
            // onDrawFirstFrame, which on the handler clears every other queued request before it
            // loads.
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

    /**
     * Returns this view so callers can place it in a layout.
     */
    @Override
    public View getView() {
        return this;
    }

    /**
     * 绘制指定页的画笔数据
     *
     * @param canvas
     */
    private void drawPaint(Canvas canvas, long autoId, int pageId) {
        //画笔开关打开，或尚未成功获取PPT列表数据时，才绘制PPT画笔
        if (!isOpenBrush && isGetContentSuccess) {
            return;
        }

        // Strokes are stored in their author's client coordinates and scaled to this view's
        // parent, for example x 100 with clientWidth 640 in a parent 1280 wide gives 200. The
        // paint is shared, so style and color are reset for each stroke but other settings made
        // for one type stay set for later strokes.
        for (int i = 0; i < drawEntities.size(); i++) {
            PolyvLivePPTDrawEntity drawEntity = drawEntities.get(i);
            if (autoId == drawEntity.autoId && pageId == drawEntity.pageId) {
                List<PolyvLiveOnSliceDraw> onSliceDraws = drawEntity.onSliceDraws;
                for (int j = 0; j < onSliceDraws.size(); j++) {
                    PolyvLiveOnSliceDraw onSliceDraw = onSliceDraws.get(j);
                    pptPagePaint.setAntiAlias(true);
                    pptPagePaint.setStyle(Paint.Style.STROKE);
                    //设置画笔颜色
                    pptPagePaint.setColor(Color.parseColor(onSliceDraw.data.color));

                    if ("line".equals(onSliceDraw.data.type)) {
                        pptPagePaint.setDither(true);
                        pptPagePaint.setStrokeJoin(Paint.Join.ROUND);//圆形样式
                        pptPagePaint.setStrokeCap(Paint.Cap.ROUND);//设置笔触为圆形
                        pptPagePaint.setStrokeWidth(onSliceDraw.data.size);//设置画笔宽度
                        float prevX, prevY;
                        prevX = prevY = -1;
                        // Consecutive points are joined by segments; the first point only becomes
                        // the previous one, so a single point draws nothing.
                        for (int k = 0; k < onSliceDraw.data.points.size(); k++) {
                            PolyvLiveOnSliceDraw.Point onSlicePoint = onSliceDraw.data.points.get(k);
                            float x = ((ViewGroup) getParent()).getWidth() * onSlicePoint.x / (onSliceDraw.data.clientWidth + 0.0f);
                            float y = ((ViewGroup) getParent()).getHeight() * onSlicePoint.y / (onSliceDraw.data.clientHeight + 0.0f);

                            if (prevX != -1 && prevY != -1) {
                                canvas.drawLine(prevX, prevY, x, y, pptPagePaint);//绘制
                            }
                            prevX = x;
                            prevY = y;
                        }
                    } else if ("rect".equals(onSliceDraw.data.type) || "circ".equals(onSliceDraw.data.type)) {
                        pptPagePaint.setStrokeWidth(onSliceDraw.data.size);//设置画笔宽度
                        float left, top, right, bottom;
                        left = top = right = bottom = -1;
                        // The first two points give opposite corners of the rectangle or of the
                        // ellipse's bounds; further points are ignored, and with fewer than two
                        // the missing corners stay -1.
                        for (int k = 0; k < onSliceDraw.data.points.size(); k++) {
                            PolyvLiveOnSliceDraw.Point onSlicePoint = onSliceDraw.data.points.get(k);
                            if (k == 0) {
                                left = ((ViewGroup) getParent()).getWidth() * onSlicePoint.x / (onSliceDraw.data.clientWidth + 0.0f);
                                top = ((ViewGroup) getParent()).getHeight() * onSlicePoint.y / (onSliceDraw.data.clientHeight + 0.0f);
                            } else if (k == 1) {
                                right = ((ViewGroup) getParent()).getWidth() * onSlicePoint.x / (onSliceDraw.data.clientWidth + 0.0f);
                                bottom = ((ViewGroup) getParent()).getHeight() * onSlicePoint.y / (onSliceDraw.data.clientHeight + 0.0f);
                            }
                        }
                        if ("rect".equals(onSliceDraw.data.type)) {
                            canvas.drawRect(left, top, right, bottom, pptPagePaint);//绘制矩形
                        } else if ("circ".equals(onSliceDraw.data.type)) {
                            canvas.drawOval(new RectF(new Rect((int) left, (int) top, (int) right, (int) bottom)), pptPagePaint);//绘制椭圆
                        }
                    } else if ("text".equals(onSliceDraw.data.type)) {
                        pptPagePaint.setStyle(Paint.Style.FILL_AND_STROKE);//填充并描边
                        pptPagePaint.setFakeBoldText(true); //设置仿“粗体”
                        pptPagePaint.setStrokeWidth(0);//设置空心边框宽度
                        // Text size grows when the author's client area was smaller than the
                        // parent and shrinks at most 40 percent when larger, using the stronger
                        // adjustment. With client 1920 by 1080 on a parent 1280 by 720, both
                        // ratios are 1.5, the factor is 0.9, and size 20 becomes 18.
                        float xRatio = (0.0f + onSliceDraw.data.clientWidth) / ((ViewGroup) getParent()).getWidth();
                        float yRatio = (0.0f + onSliceDraw.data.clientHeight) / ((ViewGroup) getParent()).getHeight();
                        float minRatioValue = -0.4f;
                        float xAdjust = Math.max(minRatioValue, 1.4f - xRatio);
                        float yAdjust = Math.max(minRatioValue, 1.4f - yRatio);
                        int textSize = (int) (onSliceDraw.data.size * (1.0f + Math.max(xAdjust, yAdjust)));
                        pptPagePaint.setTextSize(textSize);
                        PolyvLiveOnSliceDraw.Point onSlicePoint = onSliceDraw.data.points.get(0);
                        float x = ((ViewGroup) getParent()).getWidth() * onSlicePoint.x / (onSliceDraw.data.clientWidth + 0.0f);
                        float y = ((ViewGroup) getParent()).getHeight() * onSlicePoint.y / (onSliceDraw.data.clientHeight + 0.0f);
                        // The baseline is moved down by the text size so the stored point marks
                        // the top left of the text rather than its baseline.
                        canvas.drawText(onSliceDraw.data.content, x, y + textSize, pptPagePaint);
                    }
                }
            }
        }
    }
}

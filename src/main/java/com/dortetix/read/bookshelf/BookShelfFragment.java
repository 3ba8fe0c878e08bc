/*
 * Shows the reader's book shelf as one SpringBoardPage of icons inside a vertically scrolling
 * container, with an optional FolderView laid over it. Once the first global layout gives the
 * frame its size, a background task reads the shelf rows, folds rows that share a folder id into
 * FolderInfo entries, sorts everything and hands the result to the page built in loaded. A single
 * touch listener drives scrolling, long-press edit ("jiggle") mode, dragging through IconMover,
 * dropping into folders and folder open and close, using delayed CancellableQueueTimer tasks that
 * later events cancel. A non-null mFolderView routes touches, redraws and selection to the
 * folder's content page. Broadcasts registered in onCreateView trigger reloads, redraws, count
 * updates and server sync.
 */
package com.dortetix.read.bookshelf;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.dortetix.read.AppData;
import com.dortetix.read.MainActivity;
import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.bookshelf.util.CancellableQueueTimer;
import com.dortetix.read.bookshelf.util.Controller;
import com.dortetix.read.bookshelf.util.FolderContentView;
import com.dortetix.read.bookshelf.util.FolderInfo;
import com.dortetix.read.bookshelf.util.FolderScrollView;
import com.dortetix.read.bookshelf.util.FolderView;
import com.dortetix.read.bookshelf.util.HitTestResult;
import com.dortetix.read.bookshelf.util.IPageView;
import com.dortetix.read.bookshelf.util.IconMover;
import com.dortetix.read.bookshelf.util.JiggleModeActivator;
import com.dortetix.read.bookshelf.util.LayoutCalculator;
import com.dortetix.read.bookshelf.util.ObjectPool;
import com.dortetix.read.bookshelf.util.SpringBoardPage;
import com.dortetix.read.interfac.ShelfInterfaceAmbiguity;
import com.android.volley.toolbox.ImageLoader;
import com.dortetix.read.reading.OnlineReadingActivity;
import com.dortetix.read.util.BroadcastReceiverAction;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.util.FastBlur;
import com.dortetix.read.util.ScreenShotScreen;
import com.dortetix.read.util.UpdataNetUtil;
import com.dortetix.read.view.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

//主界面书架页
public class BookShelfFragment extends BaseFragment {
    /**
     * Receives DOWN, MOVE and UP events that the touch listener passes on; its listener acts only
     * in onScroll, which scrolls the container vertically.
     */
    private GestureDetector gd;
    /**
     * Built from lc in initView; supplies the folder open/close and page-show animations and is
     * handed to every page and to the mover.
     */
    private ObjectPool pp;
    /**
     * Layout measurements; layoutReady(mFrame) has to run before any page is built, and it is also
     * told the current vertical scroll through setScrollPointY.
     */
    private LayoutCalculator lc;
    /**
     * Floating copy of a dragged icon. It keeps the start slot (sIndex, sPageIndex) next to the
     * current target (index, pageIndex), and while isMoving is true a new DOWN is ignored.
     */
    private IconMover mover;
    private FolderScrollView scrollContainer;
    private LinearLayout scrollView;
    private Handler handler;
    /**
     * Recreated in layoutReady and cleared in loaded; ensurePages and addPage append slot arrays
     * to it.
     */
    private Vector<BookItem[]> pages;
    /**
     * Read from mFrame in layoutReady, so this and screenHeight stay 0 until the first global
     * layout has run.
     */
    private int screenWidth;
    private int screenHeight;
    public View shelf_bottom_selcele;
    private RelativeLayout mContainer;
    /**
     * Non-null while a folder is open: set in openFolder and cleared when the close animation ends
     * or when an empty reload drops it. Touch routing, getPage and the icon-load broadcast all
     * branch on it.
     */
    public FolderView mFolderView;
    private float touchSlop;
    /**
     * Top-level shelf entries: books without a folder id plus one FolderInfo per folder id. The
     * background task in initData fills it, and loaded copies it into the page.
     */
    private List<BookItem> list = new ArrayList<BookItem>();
    /**
     * Page index handed to the mover and used in drop offsets; a drop target on this same page
     * gives (pageIndex - 1) * screenWidth = 0.
     */
    private int selectedPageIndex = 1;
    /**
     * Filled by dragHitTest while an icon is dragged; onTouch resets it at the start of every
     * event.
     */
    private HitTestResult dragHit = new HitTestResult();
    /**
     * Filled by pressHitTest on DOWN; its index picks the pressed item, and buttonRemove keeps a
     * press on the remove badge from arming a drag.
     */
    private HitTestResult pressHit = new HitTestResult();
    /**
     * Shelf slot of the folder that is open; closeFolder animates the folder back towards this
     * slot's location.
     */
    private int openFolderIndex = -1;
    private FrameLayout mFrame;
    private BitmapLruCache mCoverCache;

    /**
     * While false, setupScrollView reloads the shelf from the database; while true it only records
     * a sync time.
     */
    private boolean needUpload = false;
    /**
     * Blurred screenshot of the shelf, built the first time a folder opens and combined into
     * overlay.
     */
    private Bitmap bitmapBg;
    /**
     * Fling limits from ViewConfiguration: UP velocities are capped at the maximum and start a
     * fling only above the minimum.
     */
    private int mMaximumVelocity;
    private int mMinimumVelocity;
    private ImageLoader mImageLoader;
    private View mEmptyView;
    private View mRootView;
    /**
     * Raw shelf rows. The background task replaces this list with the data helper's result, and
     * its IsSecele flags are what getInfoSeceleNum counts.
     */
    private List<BookItem> mBookList = new ArrayList<BookItem>();
    private Button btdeleteAll;
    /**
     * Top menu height taken from MainActivity in loaded and passed on to lc.
     */
    public int bodyFragmentHight;

    /**
     * Created fresh in initData, which runs once, when the root view is first inflated.
     */
    private SparseIntArray mDelteArray;

    /**
     * The root view is inflated and wired once and then reused on every later call. The receiver
     * is registered on every call and unregistered in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.main_activity, container, false);
            initData();
            initView();
        }
        // A reused root can still be attached to the container it had before; a view may have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // One receiver listens for six actions, two of which (RECEIVER_ADD_APP and
        // choose_info_shelf) this fragment also sends itself.
        IntentFilter intentFilter = new IntentFilter(RECEIVER_ADD_APP);
        intentFilter.addAction(BookItem.LOAD_ICON);
        intentFilter.addAction("choose_info_shelf");
        intentFilter.addAction(BroadcastReceiverAction.upDataShelfAddBook);
        intentFilter.addAction(BroadcastReceiverAction.updataShelf);
        intentFilter.addAction(BroadcastReceiverAction.upDataServerShelf);
        getActivity().registerReceiver(receiver, intentFilter);
        return mRootView;
    }

    private void initData() {
        mDelteArray = new SparseIntArray();
    }

    /**
     * Looks up the views, wires the bottom edit bar and touch handling, and defers loading data
     * until a global layout has given the frame a size.
     */
    private void initView() {
        mFrame = (FrameLayout) mRootView.findViewById(R.id.frame);

        mEmptyView = mRootView.findViewById(R.id.bookshelf_empty_layout);

        Button bookshelf_gostore_btn = (Button) mRootView.findViewById(R.id.bookshelf_gostore_btn);
        // The empty-shelf button switches MainActivity to its bookstore page.
        bookshelf_gostore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setPage(MainActivity.Page.bookstore);
            }
        });

        // Bottom bar with cancel, select-all and delete; it is shown when edit mode starts and
        // hidden when it ends.
        shelf_bottom_selcele = (LinearLayout) mRootView.findViewById(R.id.xw_shelf_bottom);

        Button btCancel = (Button) shelf_bottom_selcele.findViewById(R.id.self_secele_cannel);
        // Cancel leaves edit mode. On the shelf it persists the current order of every entry;
        // inside an open folder it either stops the folder's edit mode and syncs, or closes the
        // folder.
        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SpringBoardPage page = (SpringBoardPage) getPage(0, false);
                // Resets the delete button label to a count of zero.
                btdeleteAll.setText("删除(0)");
                if (jma.isJiggling()) {

                    jma.unjiggle();

                    // The sync time is written only when the page reports that its order changed.
                    if (page.isMessed()) {
                        onSynchronize();
                    }
                    // Page drawing is paused while orders are rewritten and resumed by
                    // drawStart(true) at the end of this handler.
                    page.drawStart(false);
                    // Each top-level entry takes its position as order id. For [book A, folder F
                    // with B and C, book D], A gets 0 and D gets 2, while B and C both get 1,
                    // folder F's name and id, and folder orders 0 and 1.
                    for (int j = 0; j < page.icons.size(); j++) {
                        page.icons.get(j).setOrderId(j);
                        page.icons.get(j).IsSecele = false;

                        if (page.icons.get(j) instanceof FolderInfo) {
                            DebugLog.e("FolderInfo", "位置--"+j);
                            // childerList is a shared scratch list, so it is emptied before each
                            // folder's children are copied in.
                            childerList.clear();
                            childerList.addAll(((FolderInfo) page.icons.get(j)).getIcons());
                            for (int i = 0; i < childerList.size(); i++) {
                                childerList.get(i).setOrderId(j);

                                childerList.get(i).IsSecele = false;
                                AppData.getDataHelper().updateFolderOrder(childerList.get(i).id, j,
                                        page.icons.get(j).name, page.icons.get(j).nameID, i);

                                // Zeroing every timestamp makes the timestamp sort in initData a
                                // tie for all rows; the sort is stable, so the order id sort
                                // before it decides the order on the next load.
                                AppData.getDataHelper().updateTimeStamp(childerList.get(i).id, 0);
                            }
                        } else {
                            // A book outside any folder is saved with empty folder name and id and
                            // folder order -1.
                            AppData.getDataHelper().updateFolderOrder(page.icons.get(j).id, j, "", "", -1);

                            AppData.getDataHelper().updateTimeStamp(page.icons.get(j).id, 0);
                        }

                    }

                }

                else if (mFolderView != null) {
                    // In folder edit mode the first cancel stops jiggling and syncs; a cancel
                    // outside edit mode closes the folder.
                    if (mFolderView.isJiggling()) {
                        mFolderView.unJiggle();
                        onSynchronize();
                    } else {
                        closeFolder();
                    }

                }
                // Hides the bar and clears every selection flag so the delete count starts again
                // from zero.
                shelf_bottom_selcele.setVisibility(View.GONE);
                for (BookItem mbook : mBookList) {
                    if (mbook.IsSecele == true) {
                        mbook.IsSecele = false;
                    }
                }
                // Handled by this fragment's receiver, which pushes the shelf to the server when
                // the user is logged in.
                getActivity().sendBroadcast(new Intent(BroadcastReceiverAction.upDataServerShelf));
                // Edit mode grows the page to lc's maximum height; this puts it back to the normal
                // height.
                ViewGroup.LayoutParams llp = page.getLayoutParams();
                llp.height = lc.getNormalHigit();
                ((SpringBoardPage) getPage(0, false)).setLayoutParams(llp);
                page.drawStart(true);
            }
        });

        Button btSeceleAll = (Button) shelf_bottom_selcele.findViewById(R.id.self_secele_all);
        // Select all is passed to the shelf page; the count label is updated when a
        // choose_info_shelf broadcast arrives.
        btSeceleAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SpringBoardPage springPage = (SpringBoardPage) getPage(0, false);
                springPage.seceleAllInfo();
            }
        });

        btdeleteAll = (Button) shelf_bottom_selcele.findViewById(R.id.self_secele_delete);
        // Deletes the chosen entries through the page, then clears all selection flags and resets
        // the count label.
        btdeleteAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SpringBoardPage springPage = (SpringBoardPage) getPage(0, false);
                springPage.deleteChooseInfo();
                for (BookItem bookItem : mBookList) {
                    if (bookItem.IsSecele == true) {
                        bookItem.IsSecele = false;
                    }
                }
                btdeleteAll.setText("删除(0)");
            }
        });

        scrollView = (LinearLayout) mRootView.findViewById(R.id.container);
        scrollContainer = (FolderScrollView) mRootView.findViewById(R.id.pageView);
        mContainer = (RelativeLayout) mRootView.findViewById(R.id.springboard_container);
        // Touches are taken on this controller view and not on the scroll container, so scrolling
        // is driven by the listener and the gesture detector.
        mTouchController = (RelativeLayout) mRootView.findViewById(R.id.touchController);
        gd = new GestureDetector(getActivity(), gestureListener);
        mTouchController.setOnTouchListener(scrollContainer_OnTouch);
        lc = new LayoutCalculator(getActivity());
        pp = new ObjectPool(getActivity(), lc);

        handler = new Handler();

        // Slop and fling limits scaled for the device display; the touch code compares finger
        // distances and velocities against them.
        touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        mMinimumVelocity = ViewConfiguration.get(getActivity()).getScaledMinimumFlingVelocity();
        mMaximumVelocity = ViewConfiguration.get(getActivity()).getScaledMaximumFlingVelocity();

        // The mover draws into the root view and uses handler for its timed steps.
        mover = new IconMover(mRootView, lc, pp, handler);

        // The listener removes itself on its first call, so the initial load runs once per
        // inflated root.
        OnLayoutReady onLayoutReady = new OnLayoutReady();
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(onLayoutReady);
        mScroller = new Scroller(getActivity());
    }

    /**
     * Checks the open folder's content page and then the shelf page, clears each messed flag it
     * finds, and records one sync time if either was set. With both pages messed,
     * controller.onSynchronize still runs only once.
     */
    private void onSynchronize() {
        boolean isMessed = false;
        if (mFolderView != null) {
            IPageView page = getPage(0, true);
            if (page.isMessed()) {
                isMessed = true;
                page.setMessed(false);
            }
        }
        IPageView page = getPage(0, false);
        if (page.isMessed()) {
            isMessed = true;
            page.setMessed(false);
        }

        if (isMessed) {
            controller.onSynchronize();
        }
    }

    /**
     * Starts a new pages vector and reads the frame's size before lc measures it, so screenWidth
     * and screenHeight are valid for everything built after.
     */
    private void layoutReady() {
        pages = new Vector<BookItem[]>();
        screenWidth = mFrame.getWidth();
        screenHeight = mFrame.getHeight();
        lc.layoutReady(mFrame);
    }

    /**
     * A reload empties both lists and folderMap before initData, because the background task adds
     * to them; a folderMap left full would make new rows join the old FolderInfo objects.
     */
    private void setupScrollView() {
        if (!needUpload) {

            mBookList.clear();
            list.clear();

            folderMap.clear();
            controller.initData(list);
        } else
            controller.onSynchronize();
    }

    /**
     * The whole BookItem goes to the reading screen as the parcelable extra "BookItem".
     */
    private void startReadingActivity(BookItem item) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OnlineReadingActivity.class);
        intent.putExtra("BookItem", item);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in onCreateView.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private static final String RECEIVER_ADD_APP = "RECEIVER_ADD_APP";
    /**
     * Dispatches on the intent action; every branch runs on the main thread because the receiver
     * is registered through the activity.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (RECEIVER_ADD_APP.equals(intent.getAction())) {
                SpringBoardPage page = (SpringBoardPage) getPage(0, false);
            } else if (BookItem.LOAD_ICON.equals(intent.getAction())) {
                if (mFolderView == null) {
                    SpringBoardPage page = (SpringBoardPage) getPage(0, false);
                    page.invalidate();
                } else {
                    FolderContentView page = (FolderContentView) getPage(0, true);
                    page.invalidate();
                }
            } else if ("choose_info_shelf".equals(intent.getAction())) {
                // The label shows how many rows in mBookList are currently selected.
                if (btdeleteAll != null) {
                    btdeleteAll.setText("删除(" + getInfoSeceleNum() + ")");
                }

            }
            // 增加书籍后，
            else if (BroadcastReceiverAction.upDataShelfAddBook.equals(intent.getAction())) {
                // After a book is added the shelf scrolls to the top, is measured again and is
                // reloaded from the database.
                DebugLog.e("BroadcastReceiverAction.upDataShelfAddBook", "-----updata");
                scrollContainer.scrollTo(0, 0);
                lc.layoutReady(mFrame);
                // Setting the recommend flag here means that a shelf which turns out empty
                // afterwards shows the empty view (onPostExecute tests this flag).
                if (AppData.getClientUser().isRecommand() == false) {
                    AppData.getClientUser().setRecommand();
                }
                layoutReady();
                setupScrollView();
            } else if (BroadcastReceiverAction.updataShelf.equals(intent.getAction())) {
                DebugLog.e("BroadcastReceiverAction.updataShelf", "-----updataShelf");
                // Scrolling by (0, 0) moves nothing; the page then receives the BookItem carried
                // in the intent through stickBookInfo.
                scrollContainer.scrollBy(0, 0);
                SpringBoardPage page = (SpringBoardPage) getPage(0, false);
                if (page != null) {
                    BookItem mBookItem = intent.getParcelableExtra("BookItem");
                    page.stickBookInfo(mBookItem);
                }

            } else if (BroadcastReceiverAction.upDataServerShelf.equals(intent.getAction())) {
                DebugLog.e("BroadcastReceiverAction", "通知书架 更新server书架");
                // Server sync is attempted only for a logged-in user.
                if (AppData.getClientUser().isLogin()) {
                    UpdataNetUtil.updataShelf(getActivity());
                }

            }
        }
    };
    /**
     * Scratch list reused by the cancel button for each folder's children.
     */
    private List<BookItem> childerList = new ArrayList<BookItem>();
    /**
     * Created in initView; ACTION_DOWN aborts it if it is still running.
     */
    private Scroller mScroller;

    /**
     * Edit-mode switch. setState(2) marks jiggling and setState(0) clears it, and isJiggling
     * reflects this state.
     */
    public JiggleModeActivator jma = new JiggleModeActivator() {
        // True when the horizontal scroll is a non-zero whole multiple of the screen width: with a
        // width of 720, x = 1440 gives true and x = 360 gives false.
        public boolean isJigglable() {
            int x = scrollContainer.getScrollX();
            return (x >= screenWidth && x % screenWidth == 0);
        }

        // While a folder is open only the folder jiggles. Otherwise the loop runs once for every
        // child between the first and the last; after loaded there are three children, so it runs
        // once, for i = 1.
        public void jiggle() {

            setState(2);
            if (mFolderView != null) {
                mFolderView.jiggle();

            } else {
                for (int i = 1; i < scrollView.getChildCount() - 1; i++) {
                    IPageView page = getPage(0, false);
                    page.jiggle();
                }
            }
        }

        // Clears the state and unjiggles the shelf page with the same loop count, walking down; an
        // open folder is left alone.
        public void unjiggle() {
            setState(0);
            for (int i = scrollView.getChildCount() - 2; i >= 1; i--) {
                IPageView page = getPage(0, false);
                page.unJiggle();
            }
        }
    };
    /**
     * Scrolls by scrollSizeV and then shrinks it by a fifth using integer division, reposting
     * every 20 ms. Starting from 100 it scrolls 100, 80, 64, 52, 42, 34 and 28 (400 px in all);
     * after the seventh run scrollOne is past 5, so it stops and is reset to 0.
     */
    protected Runnable updateTask = new Runnable() {
        public void run() {
            if (scrollSizeV > 0) {
                scrollToDown(scrollSizeV);
                scrollSizeV -= (scrollSizeV / 5);
                if (scrollSizeV > 1 && scrollOne <= 5) {
                    handler.postDelayed(this, 20);
                    scrollOne++;
                } else {
                    scrollOne = 0;
                }
            } else {
                // Same decay for a zero or upward value: -100 becomes -80, since -100 / 5 is -20.
                // At 0 it scrolls by nothing and stops.
                scrollToDown(scrollSizeV);
                scrollSizeV -= (scrollSizeV / 5);
                if (scrollSizeV < -1 && scrollOne <= 5) {
                    handler.postDelayed(this, 20);
                    scrollOne++;
                } else {
                    scrollOne = 0;
                }

            }

        }
    };
    /**
     * Repost counter for the decaying scroll tasks.
     */
    public int scrollOne = 0;
    /**
     * Step sizes for updateFastTask, restored to 120 and -120 when a run ends.
     */
    public int scrollUp = 120;
    public int scrollDown = -120;
    /**
     * Fixed-step glide that does not depend on the current speed: each run moves the step 10
     * towards zero, scrolls by it and reposts after 30 ms. From 120 it scrolls 110, 100 … 10, 0
     * (660 px over 12 runs), then restores the step and clears fastFiling.
     */
    protected Runnable updateFastTask = new Runnable() {
        public void run() {
            Log.e("scrollSizeV:" + scrollSizeV, "上：" + scrollUp + "下：" + scrollDown);
            if (scrollSizeV < 0) {
                if (scrollUp > 0) {
                    scrollUp -= 10;
                    scrollToDown(scrollUp);
                    handler.postDelayed(this, 30);
                    scrollOne++;
                } else {
                    scrollUp = 120;
                    fastFiling = false;
                }

            } else {
                // The opposite direction scrolls -110 … 0 in the same way, because scrollDown
                // counts up from -120.
                if (scrollDown < 0) {
                    scrollDown += 10;
                    scrollToDown(scrollDown);
                    handler.postDelayed(this, 30);
                    scrollOne++;
                } else {
                    scrollDown = -120;
                    fastFiling = false;
                }

            }

        }
    };
    /**
     * Signed amount for updateTask and updateFastTask; updateFastTask uses only its sign.
     */
    public int scrollSizeV = 0;
    public boolean fastFiling = false;
    /**
     * onDown returns false and onScroll returns false after scrolling, so the detector's return,
     * kept in gdIntercept, reports the listener's result.
     */
    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        public boolean onDown(MotionEvent e) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
            return;
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
            return;
        }

        // distanceY is the previous y minus the current y, so moving the finger up by 30 px
        // scrolls the content down by 30. A running fling is stopped first so it does not fight
        // the drag.
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            scrollContainer.stopMove();
            scrollContainer.scrollBy(0, (int) distanceY);

            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }

    };

    /**
     * Keeps gesture state across events in its fields; the timers below are armed on DOWN or MOVE
     * and cancelled by movement or UP.
     */
    private View.OnTouchListener scrollContainer_OnTouch = new View.OnTouchListener() {

        // Deselects any highlighted icon and scrolls 10 px towards the top.
        public void scrollToTop() {
            IPageView pageIndex0 = getPage(0, false);
            pageIndex0.deselect();
            scrollContainer.scrollBy(0, -10);
            Log.e("scrollToTop", "之后getScrollY()=" + scrollContainer.getScrollY());
        }

        private boolean gdIntercept;
        // Start point of the gesture; DOWN sets it, or the first MOVE when this surface never saw
        // the DOWN.
        private float x, y;
        private float downX;
        private float downY;
        // Container scroll offsets at the start of the gesture, used to turn screen y into page y.
        int scrollPointX;
        int scrollPointY;
        private int lastMoveIndex;
        // Each waiter posts its Runnable after a delay; a null field means nothing is pending, and
        // the code cancels a waiter before setting it to null.
        private CancellableQueueTimer jiggleModeWaiter;
        private CancellableQueueTimer downItemDragWaiter;
        private CancellableQueueTimer moveToScrollWaiter;
        private CancellableQueueTimer moveToDesktopWaiter;

        private CancellableQueueTimer moveIntoFolderWaiter;

        private CancellableQueueTimer startDragWaiter;

        private CancellableQueueTimer moveIconWaiter;

        // -1 when idle; the folder path passes it to detachIcon as the page index.
        private int startIndex = -1;

        // Set once a drag has started; at UP it keeps the press from opening a folder or toggling
        // a selection.
        private boolean isDrag = false;
        // Last hovered target; the move timer restarts only when index or inIcon differs from it.
        private HitTestResult oldDragHit = new HitTestResult();
        // Page that receives hit tests: the shelf page, or the folder content while a folder is
        // open.
        IPageView currentPage;
        // Record which surface saw the DOWN. A MOVE on the other surface, as after a folder opens
        // under a dragged icon, takes its start point again.
        private boolean isFolderActionDown = false;
        private boolean isDesktopActionDown = false;
        private FolderScrollView folderScrollView;
        // DOWN point moved up and left by half an icon, so a drag on the shelf starts with the
        // floating icon centred under the finger: x = 300 with an iconWidth of 100 gives 250.
        private Point pointDown;
        // Index hit on DOWN; UP selects it if the 200 ms highlight timer has not fired yet.
        int wihleItem = -1;

        // Runs when a press outlasts the long-press timeout without moving. It clears old
        // selections, grows the page to lc's maximum height, shows the bottom bar, starts edit
        // mode in the folder or on the shelf, and arms the drag timer unless the press hit a
        // remove badge.
        private Runnable jiggleDetacher = new Runnable() {
            public void run() {
                setAllinfoSeceleNo();
                if (mFolderView != null) {
                    Log.e("设置文件夹可编辑", "------");
                    ViewGroup.LayoutParams llp = ((SpringBoardPage) getPage(0, false)).getLayoutParams();
                    llp.height = lc.getMaxHigit();
                    ((SpringBoardPage) getPage(0, false)).setLayoutParams(llp);
                    mFolderView.jiggle();
                    shelf_bottom_selcele.setVisibility(View.VISIBLE);
                    if (mFolderView.isJiggling()) {
                        if (!pressHit.buttonRemove) {
                            if (startDragWaiter == null) {
                                startDragWaiter = new CancellableQueueTimer(handler, 200, startDragDetacher);
                            }
                        }
                    } else {
                        pressHit.buttonRemove = false;
                    }
                } else {
                    Log.e("设置icon可编辑", "------");

                    jma.jiggle();

                    ViewGroup.LayoutParams llp = ((SpringBoardPage) getPage(0, false)).getLayoutParams();
                    llp.height = lc.getMaxHigit();
                    ((SpringBoardPage) getPage(0, false)).setLayoutParams(llp);
                    shelf_bottom_selcele.setVisibility(View.VISIBLE);

                    // In shelf edit mode the ViewPager is told not to intercept, so a sideways
                    // drag moves the icon and not the pager; the drag timer here is 20 ms, against
                    // 200 ms in a folder.
                    if (jma.isJiggling()) {
                        ViewPager viewpager = (ViewPager) getActivity().findViewById(R.id.viewapger);
                        viewpager.requestDisallowInterceptTouchEvent(true);
                        if (!pressHit.buttonRemove) {
                            if (startDragWaiter == null) {
                                startDragWaiter = new CancellableQueueTimer(handler, 20, startDragDetacher);
                            }
                        }
                    } else {
                        pressHit.buttonRemove = false;
                    }
                }
            }
        };
        // Leaving a folder hover first shrinks it back and cancels the pending folder-open, then
        // scrolls 10 px up.
        private Runnable scrollToTopDetacher = new Runnable() {
            public void run() {
                if (mover.isAboveFolder()) {
                    mover.bisideFolder();
                    currentPage.removeFolderBound();
                    if (moveIntoFolderWaiter != null) {
                        moveIntoFolderWaiter.cancel();
                        moveIntoFolderWaiter = null;
                    }
                }
                scrollToTop();
                return;
            }
        };

        // Only clears any folder hover and its pending folder-open; it does not scroll.
        private Runnable scrollToRightDetacher = new Runnable() {
            public void run() {
                if (mover.isAboveFolder()) {
                    mover.bisideFolder();
                    currentPage.removeFolderBound();
                    if (moveIntoFolderWaiter != null) {
                        moveIntoFolderWaiter.cancel();
                        moveIntoFolderWaiter = null;
                    }
                }
                return;
            }
        };

        // Marks the gesture as a drag and lifts the selected icon into the mover; the flag tells
        // detachIcon whether folder coordinates apply.
        private Runnable startDragDetacher = new Runnable() {
            public void run() {
                isDrag = true;
                if (currentPage != null) {

                    scrollContainer.scrollBy(0, 1);
                    detachIcon(currentPage, selectedPageIndex, currentPage.getSelectedIndex(),
                            mFolderView == null ? false : true);
                    DebugLog.e("startDragDetacher", "run");
                }

            }
        };
        // Highlights the pressed icon 200 ms after DOWN unless a vertical move of more than 30 px
        // cancelled it.
        private Runnable startItemIndexDetacher = new Runnable() {
            public void run() {
                currentPage.select(pressHit.index);
                Log.e("点击到了。。", pressHit.index + "个icon");
            }
        };
        // Runs 100 ms after the hovered target changes, so quick passes over icons do not reorder
        // anything. A free slot (inIcon false) moves the icon there through setMoveTo, while
        // hovering an icon sets up a drop into it and arms the timed folder open.
        private Runnable moveIconDetacher = new Runnable() {
            // Target seen on the last run; reaching a different one first clears any folder hover
            // left from the old target.
            HitTestResult oldHitTest = new HitTestResult();

            public void run() {
                Log.e("moveIconDetacher——移动到了", dragHit.index + "位置");
                // No valid target: the mover's target goes back to the icon's start slot and start
                // page.
                if (dragHit.index < 0) {
                    mover.setIndex(mover.getsIndex());
                    mover.setPageIndex(mover.getsPageIndex());
                } else {
                    if (oldHitTest.index != dragHit.index || oldHitTest.inIcon != dragHit.inIcon) {
                        if (mover.isAboveFolder()) {
                            Log.e("mover.isAboveFolder()=true", "**************移动到了第" + dragHit.index + "个，是从文件夹上移走");
                            mover.bisideFolder();
                            currentPage.removeFolderBound();
                            if (moveIntoFolderWaiter != null) {
                                moveIntoFolderWaiter.cancel();
                                moveIntoFolderWaiter = null;
                            }
                        }
                        oldHitTest.index = dragHit.index;
                        oldHitTest.inIcon = dragHit.inIcon;
                    }
                    if (!dragHit.inIcon) {
                        Log.e("moveIconDetacher", "!dragHit.inIcon——没有移动到图标上的时候");
                        if (mover.isAboveFolder()) {
                            Log.e("mover.isAboveFolder()=true", "移动到文件夹cell，但不再正上方（从文件夹cell移走）则缩小文件夹cell背景，并放大移动的图标");
                            mover.bisideFolder();
                            currentPage.removeFolderBound();
                            if (moveIntoFolderWaiter != null) {
                                moveIntoFolderWaiter.cancel();
                                moveIntoFolderWaiter = null;
                            }
                        }
                        // If the page refuses the move, the target falls back to the start slot,
                        // so a drop returns the icon to where it began.
                        if (currentPage.setMoveTo(dragHit.index)) {
                            if (mFolderView != null) {
                                mFolderView.initLayout();
                            }
                            mover.setIndex(dragHit.index);
                            mover.setPageIndex(selectedPageIndex);
                        } else {
                            mover.setIndex(mover.getsIndex());
                            mover.setPageIndex(mover.getsPageIndex());
                        }
                    } else {
                        // Folder hover is set up once per target; createFolderBound draws the
                        // frame around the target, and the open timer uses the long-press timeout.
                        if (!mover.isAboveFolder()) {
                            mover.aboveFolder();
                            mover.setIndex(dragHit.index);
                            mover.setPageIndex(selectedPageIndex);
                            currentPage.createFolderBound(dragHit.index);
                            if (moveIntoFolderWaiter == null) {
                                Log.e("", dragHit.index + "文件夹上---创建延迟   打开进入文件夹 ");
                                moveIntoFolderWaiter = new CancellableQueueTimer(handler,
                                        ViewConfiguration.getLongPressTimeout(), moveIntoFolderDetacher);
                            }
                        }
                    }
                }
                // Clearing the field marks that no move is pending any more.
                moveIconWaiter = null;
            }
        };

        // Opens the hovered entry after the hover delay, but only when the page still holds an
        // entry of type 2 at that index.
        private Runnable moveIntoFolderDetacher = new Runnable() {
            public void run() {
                DebugLog.e("moveIconDetacher", "3");
                if (dragHit.index >= 0) {

                    IPageView page = getPage(0, false);
                    BookItem bookItem = page.getIcon(dragHit.index);
                    if (bookItem != null) {
                        // type 2 marks a folder
                        if (bookItem.getType() == 2) {
                            FolderInfo folderInfo = (FolderInfo) bookItem;
                            Log.e("打开文件夹", "第" + dragHit.index);
                            // Stored before openFolder so closeFolder can animate back to this
                            // slot.
                            openFolderIndex = dragHit.index;
                            openFolder(folderInfo);
                        }
                    }
                }
                moveIntoFolderWaiter = null;
            }
        };

        // After the dragged icon has stayed outside the folder panel for the long-press timeout,
        // the folder page is tidied, the folder closes and the shelf page is tidied too.
        private Runnable moveToDesktopDetacher = new Runnable() {
            public void run() {
                DebugLog.e("moveIconDetacher", "4");
                currentPage.clearUp(null);
                closeFolder();
                IPageView page = getPage(0, false);

                page.clearUp(null);
            }
        };

        // Folder content coordinates are screen coordinates minus the panel's translation, plus
        // the folder's own scroll: y = 500, top 200 and scroll 150 give 450.
        public boolean onTouchFolder(View v, MotionEvent ev) {
            // Every event is added to the velocity tracker, which UP reads and then recycles.
            obtainVelocityTracker(ev);

            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // A new gesture is ignored while the mover still animates the last drop.
                if (mover.isMoving()) {
                    return false;
                }

                x = ev.getX();
                downX = ev.getX();
                y = ev.getY();
                downY = ev.getY();

                isDrag = false;
                oldDragHit.index = -1;
                oldDragHit.inIcon = false;
                folderScrollView = mFolderView.getScrollView();
                mover.setAboveFolder(false);
                scrollPointY = folderScrollView.getScrollY();

                currentPage = getPage(0, true);

                // A DOWN to the left of, above or to the right of the panel closes the folder and
                // ends the gesture.
                if (x < mFolderView.getTranslateLeft() || y < mFolderView.getTranslateTop()
                        || x > mFolderView.getTranslateLeft() + folderScrollView.getWidth()) {
                    DebugLog.e("mFolderView.mFolderName.hasFocus()", mFolderView.mFolderName.hasFocus() + "");
                    closeFolder();

                    return false;
                }

                else {
                    isDesktopActionDown = false;
                    isFolderActionDown = true;
                    if (currentPage != null) {
                        currentPage.pressHitTest((int) x, (int) y - mFolderView.getTranslateTop() + scrollPointY,
                                pressHit);
                        int index = pressHit.index;
                        if (index >= 0) {
                            currentPage.select(pressHit.index);

                            BookItem target = currentPage.getIcon(pressHit.index);

                            if (target != null) {
                                // A drag starts only in folder edit mode and only when the press
                                // missed a remove badge; outside edit mode the badge flag is
                                // cleared.
                                if (mFolderView.isJiggling()) {
                                    if (!pressHit.buttonRemove) {
                                        if (startDragWaiter == null) {
                                            startDragWaiter = new CancellableQueueTimer(handler, 200, startDragDetacher);
                                        }
                                    }

                                } else {
                                    pressHit.buttonRemove = false;
                                }
                            }
                        }
                    }
                }

                // Outside edit mode a long press switches the folder into edit mode.
                if (!mFolderView.isJiggling()) {
                    if (jiggleModeWaiter == null) {
                        jiggleModeWaiter = new CancellableQueueTimer(handler, ViewConfiguration.getLongPressTimeout(),
                                jiggleDetacher);
                    }
                }

                // True keeps the following MOVE and UP events coming to this listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Fetched on every move so the pager never takes a gesture that is inside an open
                // folder.
                ViewPager viewpager = (ViewPager) getActivity().findViewById(R.id.viewapger);
                viewpager.requestDisallowInterceptTouchEvent(true);

                // No DOWN was seen here (the folder opened during a drag), so this MOVE becomes
                // the start point.
                if (!isFolderActionDown) {
                    folderScrollView = mFolderView.getScrollView();
                    x = ev.getX();
                    y = ev.getY();
                    mover.setAboveFolder(false);
                    scrollPointY = folderScrollView.getScrollY();
                    currentPage = getPage(0, true);
                    isFolderActionDown = true;
                    isDesktopActionDown = false;
                }
                // In edit mode, moving past touch slop cancels a drag that has not started. Within
                // slop, once isDrag is set, the icon is lifted; detachIcon does nothing after the
                // mover has begun moving.
                if (mFolderView.isJiggling()) {
                    double ds = getDistance(ev.getX(), ev.getY(), x, y);
                    if (ds > touchSlop) {
                        if (currentPage != null) {
                            currentPage.deselect();
                        }
                        if (startDragWaiter != null) {
                            startDragWaiter.cancel();
                            startDragWaiter = null;
                        }
                        pressHit.buttonRemove = false;
                    } else {
                        if (currentPage != null) {
                            if (isDrag)
                                detachIcon(currentPage, startIndex, currentPage.getSelectedIndex(), true);
                        }

                    }

                    // While dragging, the icon follows the finger and only its bounds are redrawn;
                    // a finger outside the panel arms the move to the shelf, and a finger back
                    // inside cancels it.
                    if (mover.isMoving()) {
                        Point my = new Point((int) ev.getX(), (int) ev.getY());
                        mover.moveTo(my.x, my.y);
                        mFolderView.invalidate(mover.getBounds());
                        if (currentPage != null) {
                            if (my.x < mFolderView.getTranslateLeft() || my.y < mFolderView.getTranslateTop()
                                    || my.x > mFolderView.getTranslateLeft() + folderScrollView.getWidth()
                                    || my.y > mFolderView.getTranslateTop() + folderScrollView.getHeight()) {
                                if (moveToDesktopWaiter == null) {
                                    moveToDesktopWaiter = new CancellableQueueTimer(handler,
                                            ViewConfiguration.getLongPressTimeout(), moveToDesktopDetacher);
                                }
                            } else {
                                if (moveToDesktopWaiter != null) {
                                    moveToDesktopWaiter.cancel();
                                    moveToDesktopWaiter = null;
                                }
                            }

                            // Auto-scroll zones: with a panel height of 600, a finger less than
                            // 200 px below the panel top scrolls up 10 px per event and one more
                            // than 400 px below scrolls down 10.
                            if (my.y - mFolderView.getTranslateTop() < folderScrollView.getHeight() / 3) {

                                folderScrollView.scrollBy(0, -10);
                                scrollPointY = folderScrollView.getScrollY();

                            }
                            if (my.y - mFolderView.getTranslateTop() > folderScrollView.getHeight() * 2 / 3) {

                                mFolderView.getScrollView().scrollBy(0, 10);
                                scrollPointY = folderScrollView.getScrollY();

                            }
                            DebugLog.e("判断移动到了第几个",
                                    "scrollPointY:" + scrollPointY + "mFolderView.getTranslateTop():"
                                            + mFolderView.getTranslateTop() + "point.y:" + my.y);
                            // A result of 0 counts as a hit on this page; any other result cancels
                            // the pending move and undoes a folder hover.
                            int pageIndex = currentPage.dragHitTest(my.x - mFolderView.getTranslateLeft(),
                                    my.y - mFolderView.getTranslateTop() + scrollPointY, dragHit, false);
                            if (pageIndex == 0) {
                                if (dragHit.index >= 0) {
                                    if (oldDragHit.index != dragHit.index || oldDragHit.inIcon != dragHit.inIcon) {
                                        oldDragHit.index = dragHit.index;
                                        oldDragHit.inIcon = dragHit.inIcon;

                                        DebugLog.e("MotionEvent.ACTION_MOVE-------", "移动到了" + oldDragHit.index);

                                        if (moveIconWaiter != null) {
                                            moveIconWaiter.cancel();
                                            moveIconWaiter = null;
                                        }
                                        // Each change of target restarts the 100 ms delay.
                                        moveIconWaiter = new CancellableQueueTimer(handler, 100,
                                                moveIconDetacher);
                                    }

                                }
                            } else {
                                if (moveIconWaiter != null) {
                                    moveIconWaiter.cancel();
                                    moveIconWaiter = null;
                                }

                                if (mover.isAboveFolder()) {
                                    DebugLog.e("拖拽到了---", "mover.isAboveFolder()----文件夹的上边，这里无效因为对话框中没有文件夹");
                                    mover.bisideFolder();
                                    mover.setIndex(mover.getsIndex());
                                    mover.setPageIndex(mover.getsPageIndex());

                                    currentPage.removeFolderBound();
                                    if (moveIntoFolderWaiter != null) {
                                        moveIntoFolderWaiter.cancel();
                                        moveIntoFolderWaiter = null;
                                    }
                                }
                            }

                            if (moveToScrollWaiter != null) {
                                moveToScrollWaiter.cancel();
                                moveToScrollWaiter = null;
                            }
                        }

                        return true;
                    } else {
                        // No drag in progress: the content tracks the finger from the scroll it
                        // had at DOWN, so scroll 150 with the finger 40 px lower scrolls to 110.
                        folderScrollView.scrollTo(0, (int) (scrollPointY - (ev.getY() - y)));
                        return false;
                    }
                } else {
                    // Outside edit mode the content scrolls the same way, and once the finger
                    // passes touch slop the long press and the highlight are dropped.
                    folderScrollView.scrollTo(0, (int) (scrollPointY - (ev.getY() - y)));
                    double ds = getDistance(ev.getX(), ev.getY(), x, y);
                    if (ds > touchSlop) {
                        if (jiggleModeWaiter != null) {
                            jiggleModeWaiter.cancel();
                            jiggleModeWaiter = null;
                        }
                        if (currentPage != null) {
                            if (currentPage.getSelectedIndex() >= 0) {
                                currentPage.deselect();
                            }
                        }
                    }
                }
                return false;
            // UP falls through to CANCEL; the CANCEL check below tells them apart.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    currentPage.deselect();
                }
                // A folder opened by hovering a dragged book can get the UP with no DOWN or MOVE
                // of its own, which is where folderScrollView is otherwise set.
                folderScrollView = mFolderView.getScrollView();
                // Both surface flags and every pending timer are cleared so the next gesture
                // starts fresh.
                isDesktopActionDown = false;
                isFolderActionDown = false;
                if (jiggleModeWaiter != null) {
                    jiggleModeWaiter.cancel();
                    jiggleModeWaiter = null;
                }
                if (moveToScrollWaiter != null) {
                    moveToScrollWaiter.cancel();
                    moveToScrollWaiter = null;
                }
                if (startDragWaiter != null) {
                    startDragWaiter.cancel();
                    startDragWaiter = null;
                }
                if (moveToDesktopWaiter != null) {
                    moveToDesktopWaiter.cancel();
                    moveToDesktopWaiter = null;
                }

                // Velocity in px/s, capped at the maximum; a finger lifted moving up at 2000 px/s
                // gives -2000 and starts a move of 400 for the folder scroll view.
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

                int initialVelocity = (int) velocityTracker.getYVelocity();

                Log.e("fling", "fling(-initialVelocity);" + Math.abs(initialVelocity) + "--" + mMinimumVelocity);

                if (Math.abs(initialVelocity) > mMinimumVelocity) {
                    folderScrollView.startMove(-initialVelocity / 5);
                }
                scrollPointY = folderScrollView.getScrollY();
                DebugLog.e("scrollPointY", "向上滚动了+" + scrollPointY);

                releaseVelocityTracker();

                // With a folder open, getPage returns the folder content for any index because
                // isFolder is true.
                IPageView currentPage = getPage(selectedPageIndex, true);
                if (currentPage != null) {
                    int index = currentPage.getSelectedIndex();
                    if (index >= 0) {
                        BookItem item = currentPage.getSelectedApp();
                        if (item != null) {
                            // Outside edit mode a tap opens the book and closes the folder; in
                            // edit mode it toggles the pressed entry's selection.
                            if (!mFolderView.isJiggling()) {
                                controller.onAppClick(item);
                                closeFolder();
                            } else {
                                currentPage.seceleInfo(pressHit.index);
                            }
                        }
                    }
                    currentPage.deselect();
                }
                // A drop animates the icon to its target slot, turned into screen coordinates with
                // the panel translation and folder scroll, and then lets the page tidy up with the
                // dropped item.
                if (mover.isMoving()) {
                    final IPageView p = getPage(mover.getPageIndex(), true);

                    Point dirtyPoint = p.getIconLocation(mover.getIndex());
                    final BookItem app = mover.hook();

                    mover.stopMoving(dirtyPoint.x + mFolderView.getTranslateLeft(), dirtyPoint.y
                            + mFolderView.getTranslateTop() - scrollPointY, new IconMover.OnMovingStopped() {

                        @Override
                        public void movingStopped(BookItem appInfo) {
                            p.clearUp(app);
                        }
                    });
                }
                // Resets the page index used by the folder drag path.
                startIndex = -1;
                return true;
            }
            return false;
        }

        // Lifts the icon at index into the mover and leaves its slot empty. In a folder the start
        // point comes from the slot location, shifted by half of fullMarginLeftBlackCircle and by
        // cMarginTop and the panel offset, minus the scroll; on the shelf it is the finger-centred
        // pointDown.
        private void detachIcon(IPageView page, int pageIndex, int index, boolean isFolder) {
            BookItem info = page.getIcon(index);
            if (info != null) {
                page.deselect();
                Point dirtyPoint = page.getIconLocation(index);
                if (mFolderView == null) {
                    dirtyPoint = pointDown;

                }
                // The mover is started once; later calls only empty the slot again. Start and
                // current target both point at the lifted slot.
                if (!mover.isMoving()) {
                    if (isFolder) {
                        mover.startMoving(info, dirtyPoint.x + lc.fullMarginLeftBlackCircle / 2, lc.cMarginTop
                                + mFolderView.getTranslateTop() + dirtyPoint.y - folderScrollView.getScrollY(),
                                (int) x, (int) y);
                    } else {
                        mover.startMoving(info, dirtyPoint.x, dirtyPoint.y, (int) x, (int) y);
                        mover.setPageIndex(pageIndex);
                        mover.setsPageIndex(pageIndex);
                    }
                    mover.setIndex(index);
                    mover.setsIndex(index);
                }
                // Emptying the slot is what lets later setMoveTo calls shift other icons into it.
                page.setIconIntoPage(index, null);
            }
        }

        // Every touch on the shelf comes through here. dragHit is reset first, so a hover result
        // from an earlier gesture never carries over. While a folder is open, the whole gesture
        // goes to onTouchFolder, and the ViewPager is told not to steal it.
        public boolean onTouch(View v, MotionEvent ev) {

            dragHit.index = -1;
            dragHit.inIcon = false;
            dragHit.buttonRemove = false;

            if (mFolderView != null) {
                final ViewPager viewpager = (ViewPager) getActivity().findViewById(R.id.viewapger);
                viewpager.requestDisallowInterceptTouchEvent(true);
                return onTouchFolder(v, ev);
            } else {
                // Shelf path: same structure as the folder path, but its y values add the
                // container's scroll and there is no panel offset.
                obtainVelocityTracker(ev);

                switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mover.isMoving()) {
                        Log.e("有事件在拖动。。", "down无效");
                        return false;
                    }
                    // A finger down stops any Scroller run still in flight.
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }

                    isDrag = false;
                    oldDragHit.index = -1;
                    oldDragHit.inIcon = false;
                    mover.setAboveFolder(false);
                    x = ev.getX();
                    y = ev.getY();
                    scrollPointX = scrollContainer.getScrollX();
                    scrollPointY = scrollContainer.getScrollY();

                    currentPage = getPage(0, false);

                    isDesktopActionDown = true;
                    isFolderActionDown = false;
                    if (currentPage != null) {
                        // The page is hit-tested in content coordinates, screen y plus the
                        // container's scroll.
                        currentPage.pressHitTest((int) x, (int) y + scrollPointY, pressHit);
                        wihleItem = pressHit.index;
                        Log.e("down", "wihleItem=" + wihleItem);
                        if (pressHit.index >= 0) {
                            pointDown = new Point();
                            pointDown.x = (int) x - lc.iconWidth / 2;
                            pointDown.y = (int) y - lc.iconHeight / 2;
                            BookItem target = currentPage.getIcon(pressHit.index);
                            if (target != null) {
                                if (jma.isJiggling()) {
                                    ViewPager viewpager = (ViewPager) getActivity().findViewById(R.id.viewapger);
                                    viewpager.requestDisallowInterceptTouchEvent(true);
                                    if (!pressHit.buttonRemove) {
                                        if (startDragWaiter == null) {
                                            startDragWaiter = new CancellableQueueTimer(handler, 200, startDragDetacher);
                                        }
                                    }

                                } else {
                                    pressHit.buttonRemove = false;
                                }
                            }
                        }
                    }
                    // DOWN is fed to the gesture detector so its later onScroll has a start point.
                    gdIntercept = gd.onTouchEvent(ev);
                    // Outside edit mode a long press enters it through jiggleDetacher.
                    if (!jma.isJiggling()) {
                        if (jiggleModeWaiter == null) {
                            jiggleModeWaiter = new CancellableQueueTimer(handler,
                                    ViewConfiguration.getLongPressTimeout(), jiggleDetacher);
                        }
                    }

                    // Every DOWN arms the 200 ms tap highlight.
                    downItemDragWaiter = new CancellableQueueTimer(handler, 200, startItemIndexDetacher);

                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Only in edit mode does the shelf keep the pager from intercepting a move.
                    if (jma.isJiggling()) {
                        final ViewPager viewpager = (ViewPager) getActivity().findViewById(R.id.viewapger);
                        viewpager.requestDisallowInterceptTouchEvent(true);
                    }
                    if (jiggleModeWaiter != null) {
                        // Only vertical travel counts here: dy = 25 cancels the long press, while
                        // dx = 100 with dy = 5 keeps it.
                        if (ev.getY() - y > 20 || ev.getY() - y < -20) {
                            jiggleModeWaiter.cancel();
                            jiggleModeWaiter = null;
                        }
                    }
                    if (downItemDragWaiter != null) {
                        // A vertical move of more than 30 px cancels the tap highlight.
                        if (ev.getY() - y > 30 || ev.getY() - y < -30) {
                            downItemDragWaiter.cancel();
                            downItemDragWaiter = null;
                        }
                    }
                    // lc is kept up to date with the scroll so its icon positions match the
                    // scrolled page.
                    scrollPointY = scrollContainer.getScrollY();
                    lc.setScrollPointY(scrollPointY);
                    currentPage = getPage(0, false);

                    // This MOVE arrived without a DOWN on the shelf, as after a folder closes
                    // under a dragged icon, so it becomes the start point.
                    if (!isDesktopActionDown) {
                        x = ev.getX();
                        y = ev.getY();
                        scrollPointX = scrollContainer.getScrollX();
                        scrollPointY = scrollContainer.getScrollY();
                        startIndex = 0;
                        isFolderActionDown = false;
                        isDesktopActionDown = true;
                    }
                    // Drag handling runs only while the gesture detector has not claimed the
                    // gesture.
                    if (!gdIntercept) {
                        if (jma.isJiggling()) {

                            double ds = getDistance(ev.getX(), ev.getY(), x, y);
                            if (ds > touchSlop) {
                                if (currentPage != null) {

                                    currentPage.deselect();
                                }
                                if (startDragWaiter != null) {
                                    startDragWaiter.cancel();
                                    startDragWaiter = null;
                                }
                                pressHit.buttonRemove = false;
                            } else {
                                if (currentPage != null) {
                                    if (isDrag)
                                        detachIcon(currentPage, selectedPageIndex, currentPage.getSelectedIndex(), false);
                                }

                            }

                            // During a drag the icon follows the finger and the page stops its own
                            // drawing loop; the delayed posts after UP start it again.
                            if (mover.isMoving()) {
                                Point my = new Point((int) ev.getX(), (int) ev.getY());
                                mover.moveTo(my.x, my.y);

                                ((SpringBoardPage) currentPage).drawStart(false);
                                if (currentPage != null) {

                                    // Within 10 px of the top or bottom edge each move scrolls the
                                    // shelf by 18 px and skips hit testing for that event.
                                    if (my.y < 10) {
                                        Log.e("滑倒了顶部---", "开始向上滚动：");
                                        scrollContainer.scrollBy(0, -18);
                                        return true;
                                    }

                                    if (my.y > mFrame.getHeight() - 10) {
                                        scrollContainer.scrollBy(0, 18);
                                        return true;
                                    }
                                    // Hit testing is in content coordinates and tells the page
                                    // whether the dragged item is itself a folder (type 2).
                                    int pageIndex = currentPage.dragHitTest(my.x, my.y + scrollContainer.getScrollY(),
                                            dragHit, (mover.hook().getType() == 2));

                                    // Results -1 and 1 leave hover state unchanged; 0 is a hit on
                                    // the shelf, and any other result undoes a folder hover and
                                    // puts the target back to the start slot.
                                    if (pageIndex != -1 && pageIndex != 1) {
                                        if (pageIndex == 0) {
                                            if (dragHit.index >= 0) {
                                                if (oldDragHit.index != dragHit.index
                                                        || oldDragHit.inIcon != dragHit.inIcon) {
                                                    oldDragHit.index = dragHit.index;
                                                    oldDragHit.inIcon = dragHit.inIcon;

                                                    if (moveIconWaiter != null) {
                                                        moveIconWaiter.cancel();
                                                        moveIconWaiter = null;
                                                    }
                                                    Log.e("移动到了---", "dragHit.index=" + dragHit.index);
                                                    moveIconWaiter = new CancellableQueueTimer(handler,
                                                            100, moveIconDetacher);
                                                }

                                            }
                                        } else {
                                            if (moveIconWaiter != null) {
                                                moveIconWaiter.cancel();
                                                moveIconWaiter = null;
                                            }
                                            if (mover.isAboveFolder()) {
                                                mover.bisideFolder();
                                                mover.setIndex(mover.getsIndex());
                                                mover.setPageIndex(mover.getsPageIndex());

                                                currentPage.removeFolderBound();
                                                if (moveIntoFolderWaiter != null) {
                                                    moveIntoFolderWaiter.cancel();
                                                    moveIntoFolderWaiter = null;
                                                }
                                            }
                                        }
                                    }

                                    if (moveToScrollWaiter != null) {
                                        moveToScrollWaiter.cancel();
                                        moveToScrollWaiter = null;
                                    }
                                }

                                return true;
                            }
                        }
                    }
                    // Moves that are not drags reach the gesture detector, whose onScroll scrolls
                    // the shelf.
                    gdIntercept = gd.onTouchEvent(ev);
                    break;

                case MotionEvent.ACTION_UP:

                case MotionEvent.ACTION_CANCEL:
                    // CANCEL deselects before sharing the UP path.
                    if (ev.getAction() == MotionEvent.ACTION_CANCEL && currentPage != null) {

                        currentPage.deselect();
                    }
                    Log.e("MotionEvent.ACTION_UP", "wihleItem=" + wihleItem);
                    Log.e("MotionEvent.ACTION_UP", "向右滑动--" + (ev.getX() - x) + "向上滑动--" + (ev.getY() - y));
                    // Outside edit mode a mostly sideways swipe (more than 20 px across, less than
                    // 50 px down) cancels the pending timers and returns false, leaving the swipe
                    // to the pager: dx = 80 with dy = 10 is a swipe.
                    if (Math.abs(ev.getX() - x) > 20 && Math.abs(ev.getY() - y) < 50 && !jma.isJiggling()) {

                        if (downItemDragWaiter != null) {

                            downItemDragWaiter.cancel();
                            downItemDragWaiter = null;
                        }

                        if (jiggleModeWaiter != null) {
                            jiggleModeWaiter.cancel();
                            jiggleModeWaiter = null;
                        }
                        if (moveToScrollWaiter != null) {
                            moveToScrollWaiter.cancel();
                            moveToScrollWaiter = null;
                        }

                        if (startDragWaiter != null) {
                            startDragWaiter.cancel();
                            startDragWaiter = null;
                        }

                        break;
                    } else {
                        // A tap shorter than 200 ms has not been highlighted yet, so the pressed
                        // item is selected here and the click check below can see it.
                        if (downItemDragWaiter != null) {

                            downItemDragWaiter.cancel();
                            downItemDragWaiter = null;
                            if (currentPage != null) {
                                currentPage.select(wihleItem);
                            }

                            Log.e("up", "wihleItem=" + wihleItem);
                        }

                        if (jiggleModeWaiter != null) {
                            jiggleModeWaiter.cancel();
                            jiggleModeWaiter = null;
                        }
                        if (moveToScrollWaiter != null) {
                            moveToScrollWaiter.cancel();
                            moveToScrollWaiter = null;
                        }

                        if (startDragWaiter != null) {
                            startDragWaiter.cancel();
                            startDragWaiter = null;
                        }

                        // UP goes to the gesture detector before the fling check.
                        gdIntercept = gd.onTouchEvent(ev);

                        final VelocityTracker velocityTracker = mVelocityTracker;
                        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

                        int initialVelocity = (int) velocityTracker.getYVelocity();

                        Log.e("fling", "fling(-initialVelocity);" + Math.abs(initialVelocity) + "--"
                                + mMinimumVelocity);

                        // Fast enough lifts start the container's own glide at a fifth of the
                        // velocity, with the sign reversed.
                        if (Math.abs(initialVelocity) > mMinimumVelocity) {
                            scrollContainer.startMove(-initialVelocity / 5);
                        }

                        releaseVelocityTracker();

                        // Both surface flags are cleared so the next MOVE without a DOWN is
                        // recognised.
                        isDesktopActionDown = false;
                        isFolderActionDown = false;
                        final IPageView page = getPage(0, false);
                        if (page == null) {
                            return false;
                        }
                        System.err.println(page);

                        if (page != null) {
                            int index = page.getSelectedIndex();
                            if (index >= 0) {
                                final BookItem item = page.getSelectedApp();
                                if (item != null) {
                                    if (!jma.isJiggling()) {

                                        // Outside edit mode a folder opens only when the finger
                                        // moved less than 20 px on both axes.
                                        if (item.getType() == 2 && Math.abs(ev.getY() - y) < 20 && Math.abs(ev.getX() - x) < 20) {

                                            openFolderIndex = index;
                                            openFolder((FolderInfo) item);
                                        } else {
                                            if (item instanceof BookItem) {
                                                Log.e("open_info:", "属于BookItem");
                                            }
                                            Log.e("onAppClick", "111111111111111111111111111");
                                            // A move of 20 px or more in any direction keeps a
                                            // book (or folder, above) from opening.
                                            if (Math.abs(ev.getY() - y) < 20 && Math.abs(ev.getX() - x) < 20) {
                                                controller.onAppClick(item);
                                            }

                                        }
                                    } else {
                                        // In edit mode, a tap on a folder still opens it and a tap
                                        // on a book toggles its selection and broadcasts
                                        // RECEIVER_ADD_APP through onAppRemove, unless a drag was
                                        // under way.
                                        if (item.getType() == 2 && !isDrag) {
                                            openFolderIndex = index;
                                            openFolder((FolderInfo) item);
                                        } else if (!(item instanceof FolderInfo) && !isDrag) {
                                            page.seceleInfo(pressHit.index);

                                            controller.onAppRemove(item);
                                        }
                                    }
                                }
                            }
                            page.deselect();
                        }
                        // A drop that is not over a folder lands in the target slot; one over a
                        // folder animates into it and is added to that folder.
                        if (mover.isMoving()) {
                            Log.e("移动后抬起---", "isMoving(),判断是不是落到文件夹上");
                            final IPageView p = getPage(0, false);

                            Log.e("", "放下前，书架cell数量：" + ((SpringBoardPage) p).icons.size());
                            if (p != null) {
                                Point dirtyPoint = p.getIconLocation(mover.getIndex());
                                final BookItem app = mover.hook();
                                final int i = mover.getIndex();
                                if (!mover.isAboveFolder()) {

                                    Log.e("抬起---", "不再文件夹上 ");
                                    // Target x is offset by whole screens for the page difference;
                                    // a target on the selected page adds 0.
                                    mover.stopMoving((mover.getPageIndex() - selectedPageIndex) * screenWidth
                                            + dirtyPoint.x, dirtyPoint.y, new IconMover.OnMovingStopped() {

                                        @Override
                                        public void movingStopped(BookItem appInfo) {
                                            p.clearUp(app);
                                            Log.e("", "放下后，书架cell数量：" + ((SpringBoardPage) p).icons.size());
                                            ((SpringBoardPage) page).drawStart(false);
                                        }
                                    });
                                } else {
                                    Log.e("抬起---", "在文件夹上 ");
                                    mover.setAboveFolder(false);
                                    p.removeFolderBound();

                                    // The folder drop uses the same page offset, and the folder
                                    // hover frame is removed first.
                                    mover.moveIntoFolder((mover.getPageIndex() - selectedPageIndex) * screenWidth
                                            + dirtyPoint.x, dirtyPoint.y, new IconMover.OnMovingStopped() {

                                        @Override
                                        public void movingStopped(BookItem appInfo) {
                                            // The dropped book joins the entry at slot i with a
                                            // fixed default folder name, and the page then tidies
                                            // up.
                                            p.addToFolder(i, app, "文件夹");

                                            Log.e("", "放下后，书架cell数量：" + ((SpringBoardPage) p).icons.size());
                                            p.clearUp(null);
                                            ((SpringBoardPage) page).drawStart(false);
                                        }
                                    });
                                }
                            }
                        }

                        // Drawing is restarted at 600 ms and again at 800 ms, after the drop
                        // animations have paused it.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ((SpringBoardPage) page).drawStart(true);
                            }
                        }, 600);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                ((SpringBoardPage) page).drawStart(true);

                            }
                        }, 800);

                        // Resets the page index used by the folder drag path.
                        startIndex = -1;
                        return true;
                    }
                }
                return false;

            }
        }
    };

    /**
     * Adds at most one page per call: with 2 pages and an index of 4 it ends with 3.
     */
    private void ensurePages(int pageIndex) {
        if (pages.size() < pageIndex) {
            addPage();
        }
    }

    /**
     * New pages hold rows × columns empty slots.
     */
    private BookItem[] addPage() {
        BookItem[] infos = new BookItem[LayoutCalculator.rows * LayoutCalculator.columns];
        pages.add(infos);

        return infos;
    }

    /**
     * Folder id to FolderInfo, built on the background thread and emptied before each reload.
     */
    private Map<String, FolderInfo> folderMap = new HashMap<String, FolderInfo>();

    private Controller controller = new Controller() {
        // Rows are read and grouped on a background thread; the view changes happen in
        // onPostExecute on the main thread.
        public void initData(final List<BookItem> list) {
            AsyncTask<String, String, String> tast = new AsyncTask<String, String, String>() {

                @Override
                protected String doInBackground(String... params) {
                    // mBookList is replaced by the data helper's list, not filled in place.
                    mBookList = AppData.getDataHelper().getBookShelfList();
                    DebugLog.e("mBookList", "size=" + mBookList.size());
                    for (BookItem item : mBookList) {
                        // Rows with an empty folder id stay top-level entries.
                        if (TextUtils.isEmpty(item.folderID)) {
                            list.add(item);
                            continue;
                        }
                        // Later children raise the folder's timestamp to the newest child:
                        // children at 5 and 8 leave it at 8.
                        if (folderMap.containsKey(item.folderID)) {
                            FolderInfo infolder = folderMap.get(item.folderID);
                            if (infolder.getTimeStamp() < item.getTimeStamp()) {
                                infolder.setTimeStamp(item.getTimeStamp());
                            }
                            infolder.getIcons().add(item);
                        } else {
                            // The first child of a folder id creates the FolderInfo, which takes
                            // its name, id, timestamp and order id from that child.
                            FolderInfo infolder = new FolderInfo();
                            List<BookItem> childs = new ArrayList<BookItem>();
                            childs.add(item);
                            infolder.setFolderName(item.folderName);
                            infolder.setTitle(item.folderName);
                            infolder.setTitleID(item.folderID);
                            infolder.setIcons(childs);
                            infolder.setTimeStamp(item.timeStamp);
                            infolder.setOrderId(item.getOrderId());

                            folderMap.put(item.folderID, infolder);
                            list.add(infolder);
                        }
                    }
                    // Orders by order id ascending; the timestamp sort after it decides the final
                    // order.
                    Collections.sort(list, new Comparator<BookItem>() {

                        @Override
                        public int compare(BookItem lhs, BookItem rhs) {
                            return lhs.getOrderId() - rhs.getOrderId();
                        }
                    });
                    // Newer items move to the front; equal timestamps keep their orderId order.
                    // Timestamps 3, 9 and 5 end up in the order 9, 5, 3.
                    Collections.sort(list, new Comparator<BookItem>() {

                        @Override
                        public int compare(BookItem lhs, BookItem rhs) {
                            // Comparing rhs with lhs puts the larger timestamp first.
                            return Long.compare(rhs.timeStamp, lhs.timeStamp);

                        }
                    });

                    // Each folder's children get the same two stable sorts, folder order first and
                    // then newest first.
                    Set<String> keys = folderMap.keySet();
                    for (String key : keys) {
                        Collections.sort(folderMap.get(key).getIcons(), new Comparator<BookItem>() {

                            @Override
                            public int compare(BookItem lhs, BookItem rhs) {
                                return lhs.getFolderOrder() - rhs.getFolderOrder();
                            }
                        });
                        Collections.sort(folderMap.get(key).getIcons(), new Comparator<BookItem>() {

                            @Override
                            public int compare(BookItem lhs, BookItem rhs) {

                                return Long.compare(rhs.timeStamp, lhs.timeStamp);

                            }
                        });
                    }
                    return null;
                }

                // Any open folder is closed first. An empty shelf switches to the empty view and
                // resets edit state, but only once the recommend flag is set; a non-empty shelf
                // shows the container and builds the page.
                protected void onPostExecute(String result) {
                    if (mFolderView != null) {
                        closeFolder();
                    }
                    if (mBookList.size() == 0) {
                        DebugLog.e("书架取书", "为空检查是否首推过--" + AppData.getClientUser().isRecommand());
                        if (AppData.getClientUser().isRecommand()) {
                            if (mFolderView != null) {
                                mFolderView = null;
                            }
                            mEmptyView.setVisibility(View.VISIBLE);
                            mContainer.setVisibility(View.GONE);
                            if (mInter != null) {
                                mInter.makeBitmap(false);
                            }
                            jma.unjiggle();
                            setAllinfoSeceleNo();
                            setBottomGone();
                            DebugLog.e("显示为空", "mFolderView=" + mFolderView + "--jiggle+" + jma.isJigglable());
                        }

                    } else {
                        // The empty view is hidden again only if an earlier empty load showed it.
                        if (mEmptyView.getVisibility() == View.VISIBLE) {
                            mEmptyView.setVisibility(View.GONE);
                            mContainer.setVisibility(View.VISIBLE);
                        }
                        loaded();
                    }
                }
            };
            // The string argument is passed to doInBackground, which does not read it.
            tast.execute("");
        }

        // Stores the current time in whole seconds as a string: 12345678 ms is stored as "12345".
        public void onSynchronize() {
            AppData.getClientUser().setSynchroTime((System.currentTimeMillis() / 1000) + "");
        }

        public void onAppClick(BookItem app) {
            startReadingActivity(app);
        }

        // Sends RECEIVER_ADD_APP, which this fragment's receiver also listens for.
        public void onAppRemove(BookItem app) {
            Intent intent = new Intent(RECEIVER_ADD_APP);
            getActivity().sendBroadcast(intent);
        }

    };

    public void setBottomGone() {
        shelf_bottom_selcele.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the scroll content as three children of screenWidth by lc.height: the page inserted
     * at index 0 ahead of two empty layouts, so getPage(0, …) finds the page.
     */
    public void loaded() {
        bodyFragmentHight = ((MainActivity) getActivity()).getTopMenuHight();
        lc.setBodyHight(bodyFragmentHight);
        pages.clear();
        scrollView.removeAllViews();
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(screenWidth, lc.height);

        LinearLayout view0 = new LinearLayout(getActivity());
        view0.setBackgroundDrawable(null);
        scrollView.addView(view0, llp);
        LinearLayout view1 = new LinearLayout(getActivity());
        view1.setBackgroundDrawable(null);
        scrollView.addView(view1, llp);
        // Entries are copied into an array in list order for setIcons.
        BookItem[] infos = new BookItem[list.size()];
        for (int i = 0; i < list.size(); i++) {
            infos[i] = list.get(i);
        }

        SpringBoardPage page = new SpringBoardPage(getActivity());
        page.init(lc, pp);

        page.setIcons(infos);
        Log.e("page的icon数组长", pages.size() + "个");
        scrollView.addView(page, 0, llp);
        page.drawStart(true);

        // Posted so the scroll and reveal run after the new children are laid out; the scroll
        // moves half a screen to the right.
        scrollContainer.post(new Runnable() {
            public void run() {
                scrollContainer.scrollTo(screenWidth / 2, 0);
                scrollContainer.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Straight-line distance: from (0, 0) to (3, 4) it gives 5.
     */
    private static double getDistance(float x1, float y1, float x2, float y2) {
        float i = x2 - x1;
        float j = y2 - y1;
        return Math.sqrt(i * i + j * j);
    }

    /**
     * Runs once: it removes itself, measures with layoutReady, and only then loads, because loaded
     * needs screenWidth.
     */
    private class OnLayoutReady implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            layoutReady();

            setupScrollView();
        }

    }

    /**
     * With a folder open, isFolder returns the folder's content page whatever the index. Otherwise
     * index 0 or 1 returns that child only if it is a SpringBoardPage; after loaded, index 1 is an
     * empty layout and gives null.
     */
    public IPageView getPage(int pageindex, boolean isFolder) {
        if (scrollView == null) {
            return null;
        }
        if (isFolder && mFolderView != null) {
            return mFolderView.getContentView();
        }

        if (pageindex < 0 || pageindex > 1) {
            return null;
        }

        View target = scrollView.getChildAt(pageindex);
        if (target instanceof SpringBoardPage) {
            return (SpringBoardPage) target;
        }
        return null;
    }

    /**
     * Vertical fling from the current scroll, with x held at 0 and y limited to 0–300.
     */
    public void fling(int velocityY) {
        mScroller.fling(scrollContainer.getScrollX(), scrollContainer.getScrollY(), 0, velocityY, 0, 0, 0, 300);
    }

    /**
     * The distance is measured from the Scroller's final position, not from the container's
     * current scroll.
     */
    public void smoothScrollTo(int fx, int fy) {
        int dx = fx - mScroller.getFinalX();
        int dy = fy - mScroller.getFinalY();
        smoothScrollBy(dx, dy);
    }

    /**
     * Starts a Scroller run from its last final point; this method applies only the first computed
     * offset to the container.
     */
    public void smoothScrollBy(int dx, int dy) {
        // Start scrolling by providing a starting point and
        // the distance to travel.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);

        if (mScroller.computeScrollOffset()) {
            // Scroll to the last value of this scroll event.
            scrollContainer.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
        }
    }

    /**
     * Clears any highlight so a scrolled press does not open an icon, then scrolls and tells lc
     * the new offset.
     */
    public void scrollToDown(int scrollY) {
        IPageView pageIndex0 = getPage(0, false);
        if (pageIndex0 != null) {
            pageIndex0.deselect();
        }
        scrollContainer.scrollBy(0, scrollY);
        int scrollPointY = scrollContainer.getScrollY();
        lc.setScrollPointY(scrollPointY);
    }

    private VelocityTracker mVelocityTracker;

    /**
     * Obtained lazily on the first event of a gesture and recycled at UP, so each gesture measures
     * its own velocity.
     */
    private void obtainVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Clears the selection flag on every row of mBookList.
     */
    public void setAllinfoSeceleNo() {
        if (mBookList.size() != 0) {
            for (BookItem bookItem : mBookList) {
                if (bookItem.IsSecele == true) {
                    bookItem.IsSecele = false;
                }
            }
        }
    }

    /**
     * Runs only while no folder is open. The folder grows from its icon's location while the shelf
     * fades, and a shelf in edit mode hands that mode to the folder and hides the bottom bar.
     */
    @SuppressLint("NewApi")
    private void openFolder(FolderInfo folderInfo) {

        if (mFolderView == null) {
            int startIndex;
            SpringBoardPage page = (SpringBoardPage) getPage(0, false);
            // While dragging, the hovered slot is the folder's location; after a tap it is the
            // selected slot.
            if (dragHit.index != -1) {
                startIndex = dragHit.index;
            } else {
                startIndex = page.getSelectedIndex();
            }
            Log.e("打开folder----位置", startIndex + "--page=" + page);
            Point dirtyPoint = page.getIconLocation(startIndex);
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mFolderView = folderInfo.getFolderView(getActivity());
            // The FolderInfo may return a view that is already attached; adding it again would
            // fail, so it is added only when it has no parent.
            if(mFolderView.getParent() == null ){
                mContainer.addView(mFolderView, llp);
            }

            mFolderView.onReday(lc, pp, -1, -1);
            if (mInter != null) {
                mInter.makeBitmap(true);
            }

            // The blurred background is built on open and dropped when the folder closes, so it
            // shows the shelf as it is now.
            if (bitmapBg == null || overlay == null) {
                // Screenshot, then blur, then the dark background scaled to the screen and merged
                // on top to form the overlay.
                bitmapBg = ScreenShotScreen.takeScreenShot(getActivity(), mFolderView,
                        ScreenShotScreen.FROM_SHELF_FRAGMENT);
                bitmapBg = ScreenShotScreen.blurBitmap(bitmapBg, getActivity());
                Bitmap fitBit = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.xw_black_bg);
                fitBit = ScreenShotScreen.zoomImg(fitBit, screenWidth, screenHeight);
                overlay = ScreenShotScreen.toConformBitmap(bitmapBg, fitBit);
            }
            mFolderView.setBackground(new BitmapDrawable(getResources(), overlay));

            Animation animation1 = pp.createAnimationOpenFolder(dirtyPoint.x, dirtyPoint.y, screenWidth, screenHeight,
                    true);
            mFolderView.startAnimation(animation1);

            Animation animation2 = pp.createAnimationPageShow(false);
            page.startAnimation(animation2);

            page.removeFolderBound();
            page.clearUp(null);

            // Edit mode moves into the folder; the shelf itself is unjiggled either way.
            if (jma.isJiggling()) {
                mFolderView.jiggle();

                shelf_bottom_selcele.setVisibility(View.GONE);

            } else {
                mFolderView.unJiggle();

            }
            jma.unjiggle();

            // The folder content is flagged to stop drawing while the folder is shown; closeFolder
            // clears the flag.
            mFolderView.getContentView().setWillstopDraw(true);
        }
    }

    /**
     * Runs only when a folder is open and its opening animation has finished, since
     * getTransformation returns false once the animation has ended. The choose_info_shelf
     * broadcast at the end is sent on every call.
     */
    public void closeFolder() {
        SpringBoardPage page = (SpringBoardPage) getPage(0, false);
        Transformation t1 = new Transformation();
        if (mFolderView != null
                && !mFolderView.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), t1)) {
            // Any focus, for example in the folder name field, has its soft keyboard hidden before
            // the close.
            mFolderView.getContentView().setWillstopDraw(false);
            if (getActivity().getCurrentFocus() != null) {
                // 关闭文件夹消失软键盘
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // The close animation shrinks back to the folder's slot recorded in openFolderIndex.
            Point dirtyPoint = page.getIconLocation(openFolderIndex);
            // The end of the animation works on this folder view, as mFolderView may be null by
            // then (an empty reload clears it).
            final FolderView folderView = mFolderView;
            Animation animation1 = pp.createAnimationOpenFolder(dirtyPoint.x, dirtyPoint.y, screenWidth, screenHeight,
                    false);
            animation1.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the close ends, the view is removed and the fields are cleared; a
                    // folder that was in edit mode hands that mode back to the shelf and shows the
                    // bottom bar.
                    boolean jiggle = folderView.isJiggling();
                    if (mInter != null) {
                        mInter.makeBitmap(false);
                    }
                    mContainer.removeView(folderView);
                    mFolderView = null;
                    overlay = null;
                    if (jiggle) {
                        jma.jiggle();
                        shelf_bottom_selcele.setVisibility(View.VISIBLE);

                    }
                    getPage(0, false).clearUp(null);
                }

            });
            if (mFolderView != null)
                mFolderView.startAnimation(animation1);

            // The shelf fades back in while the folder shrinks.
            Animation animation2 = pp.createAnimationPageShow(true);
            page.startAnimation(animation2);

            // Finishes any name edit and saves the folder's child order as the close starts.
            mFolderView.doneEditingFolderName(true);
            mFolderView.upDataOrder();
        }
        // Makes the receiver refresh the delete count.
        getActivity().sendBroadcast(new Intent("choose_info_shelf"));
    }

    /**
     * Counts the rows whose selection flag is set.
     */
    private int getInfoSeceleNum() {
        int num = 0;
        for (Iterator<BookItem> iterator = mBookList.iterator(); iterator.hasNext();) {
            BookItem element = iterator.next();
            if (element.IsSecele == true) {
                num++;
            }
        }
        return num;

    }

    /**
     * Volley image cache on top of LruCache; since sizeOf is not overridden, maxSize counts
     * entries and not bytes.
     */
    private class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public Bitmap getBitmap(String key) {
            return get(key);
        }

        @Override
        public void putBitmap(String key, Bitmap bitmap) {
            put(key, bitmap);
        }

    }

    /**
     * Shows the empty view when mBookList is empty and the shelf container otherwise.
     */
    private void checkShelfView() {
        if (mBookList.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Told true when a folder opens and false when it closes or the shelf turns empty.
     */
    public ShelfInterfaceAmbiguity mInter;
    /**
     * Blurred folder background; building it is skipped while it is non-null, and it is set to
     * null when the folder closes.
     */
    private Bitmap overlay;
    private RelativeLayout mTouchController;

    public FolderView getFolderView() {
        return mFolderView;
    }

    public void setBlurInterface(ShelfInterfaceAmbiguity inter) {
        mInter = inter;
    }

    /**
     * Captures the window's drawing cache and crops from the getOtherHeight offset down. For a
     * folder the crop is that offset plus 113 dp tall; otherwise it runs to the bottom.
     */
    public void applyBlur(View view, boolean isfolder) {
        View decorView = getActivity().getWindow().getDecorView();

        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache(true);

        Bitmap bmp1 = decorView.getDrawingCache();
        Bitmap bmp2 = null;

        int statusBarHeight = getOtherHeight();

        if (isfolder) {
            bmp2 = Bitmap.createBitmap(bmp1, 0, statusBarHeight, bmp1.getWidth(), statusBarHeight
                    + lc.dpToPixel(113));
        } else {
            bmp2 = Bitmap.createBitmap(bmp1, 0, statusBarHeight, bmp1.getWidth(), bmp1.getHeight() - statusBarHeight);
        }
        blur(bmp2, view);
    }

    /**
     * Draws the bitmap at a tenth of its size onto a canvas shifted by the view's position, blurs
     * that with radius 20 and uses it as the view's background. A 1080 px width and a 1920 px
     * visible frame give a 108 × 192 bitmap.
     */
    @SuppressLint("NewApi")
    private void blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();

        float radius = 20;
        float scaleFactor = 10.0f;

        Rect wFrame = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(wFrame);
        Bitmap overlay = Bitmap.createBitmap((int) (screenWidth / scaleFactor),
                (int) (wFrame.height() / scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);

        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        canvas.drawBitmap(bkg, 0, 0, paint);

        overlay = FastBlur.doBlur(overlay, (int) radius, true);

        view.setBackground(new BitmapDrawable(getResources(), overlay));
        long endMs = System.currentTimeMillis();
        Log.i("jerome", "blur time:" + (endMs - startMs));
    }

    /**
     * Sums the top of the visible frame, the gap from there to the content view's top, and 338 dp:
     * a frame top of 50 and a content top of 50 give 50 + 338 dp.
     */
    private int getOtherHeight() {
        Rect frame = new Rect();
        View decorView = getActivity().getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        int contentViewTop = getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentViewTop - statusBarHeight;

        return statusBarHeight + titleBarHeight + lc.dpToPixel(338);
    }
}

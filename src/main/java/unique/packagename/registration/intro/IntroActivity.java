/*
 * Hosts the intro pages in a ViewPager and ends the intro when the user flings left on the last
 * page or presses back, or when a page forwards a back press. Ending always goes through
 * skipIntro, which marks the was_intro setting true, saves it, opens Main and finishes this
 * activity. Touches on the pager are passed to a GestureDetector, whose fling handler checks the
 * swipe against the three thresholds below.
 */
package unique.packagename.registration.intro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import betlic.fortis.yungo.R;

import com.jalvatra.logging.Logger;

import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.VippieFragmentActivity;
import unique.packagename.settings.SettingsManager;

/**
 * Activity showing the intro pages in a {@link ViewPager}.
 */
public class IntroActivity extends VippieFragmentActivity {

    public ViewPager pager;
    public IntroPagerAdapter pagerAdapter;

    /**
     * Thresholds for the exit fling. They are compared with raw MotionEvent coordinates in pixels
     * and with velocity in pixels per second: leftward travel above 120 px, vertical drift no more
     * than 250 px, and horizontal speed above 200 px/s.
     */
    final int minSwipeDistance = 120;
    final int maxSwipeOffset = 250;
    final int minSwipeVelocity = 200;
    Handler handler = new Handler();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.intro_main);
        this.pager = (ViewPager)this.findViewById(R.id.viewpager);
        this.pagerAdapter = new IntroPagerAdapter(this, this.getSupportFragmentManager());
        this.pager.setAdapter(this.pagerAdapter);

        //// handling page end dragging
        final GestureDetector gesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            
            // Returning true reports the down event as handled, and onTouch passes that result
            // back as the listener's return value.
            @Override
            public final boolean onDown(final MotionEvent e) {
                return true;
            }

            @Override
            public final boolean onDoubleTap(final MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public final void onLongPress(final MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public final boolean onSingleTapConfirmed(final MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                    final float velocityY) {
                try {
                    // Mostly vertical gestures are rejected first. A fling that drifts 300 px up
                    // or down is ignored whatever its horizontal distance.
                    if ((Math.abs(e1.getY() - e2.getY()) > IntroActivity.this.maxSwipeOffset)) {
                        return false;
                    } else if (((e1.getX() - e2.getX()) > IntroActivity.this.minSwipeDistance)
                        && Math.abs(velocityX) > IntroActivity.this.minSwipeVelocity) {
                        new StringBuilder("current Item: ").append(IntroActivity.this.pager.getCurrentItem())
                            .append("childCount: ").append(IntroActivity.this.pager.getChildCount());
                        Logger.debug();
                        // The intro exits only from the last page. IntroPagerAdapter reports one
                        // page, so with current item 0 the check is 0 + 1 == 1, and any qualifying
                        // left fling ends the intro after a 200 ms delay.
                        if (IntroActivity.this.pager.getCurrentItem() + 1 == IntroActivity.this.pagerAdapter
                            .getCount()) {

                            IntroActivity.this.handler.postDelayed(new Runnable() {

                                @Override
                                public final void run() {
                                    // ignore slide below end of last pager
                                    // invoke exit from intro
                                    IntroActivity.this.skipIntro();
                                }
                            }, 200);
                        }
                    }
                } catch (final Exception e) {
                    // Any exception in the fling checks is logged, and the gesture is then treated
                    // as unhandled.
                    Logger.error("Intro Fling exception: ", e);
                }
                // The fling is always reported as unhandled, even when the exit has been posted.
                return false;
            }
        });

        // touch listener passes onTouch events to surroundings
        this.pager.setOnTouchListener(new View.OnTouchListener() {

            /**
             * touch listener passes onTouch events to surroundings
             */
            @Override
            public final boolean onTouch(final View v, final MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

    }

    /**
     * Back never calls super. It always ends the intro through skipIntro, from any page.
     */
    @Override
    public void onBackPressed() {
        // back button == skip (used by user in the middle of viewPager)
        this.skipIntro();
    }

    /**
     * Skip intro action - store in settings that intro was done and launch real
     * activity
     */
    public final void skipIntro() {
        final SettingsManager settings = VippieApplication.getSettings().registerSipAccount();
        settings.getSetting("was_intro").setValue(true);
        settings.saveToDefaultPreferences();

        // starting main activity
        final Intent intent = new Intent(this, Main.class);
        this.startActivity(intent);
        // finish removes the intro from the back stack, so pressing back in Main does not return
        // here.
        this.finish();
    }

}

/*
 * Implements a phone dialpad on top of BaseBottomBar's buttons. Digit buttons write into a number
 * TextView through MultiTapButtons, and each click reformats the number for the preferred country.
 * Each click also runs checkNumberType, which uses cached search results in searchResults to show
 * a "free" label or to schedule a lookup (message 4) on DialpadHandler. That handler starts a
 * SearchController search. Search callbacks and RateChecker results then fill checkRateView and
 * notify the DialpadListener. The listener and rate checker are dropped on detach, and the rate
 * checker is registered again on attach.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.dialer.widget.buttons.BackspaceButton;
import unique.packagename.dialer.widget.buttons.MultiTapButton;
import unique.packagename.features.balance.CurrencyFormatter;
import unique.packagename.features.rate.RateChecker;
import unique.packagename.features.rate.RateInfo;
import unique.packagename.features.rate.RateListener;
import unique.packagename.features.search.FoundUser;
import unique.packagename.features.search.LastSearchUserTracker;
import unique.packagename.features.search.SearchController;
import unique.packagename.features.search.SearchListener;
import unique.packagename.sip.SipPhoneNumbers;
import unique.packagename.widget.BaseBottomBar;
import unique.packagename.widget.Button;

public class Dialpad extends BaseBottomBar implements RateListener
{
    /**
     * The order matters: entries 0–11 line up with the rows of CHARACTERS and
     * DIGITS_ONLY_CHARACTERS, and the last entry must be the backspace button.
     */
    private static final int[] BUTTON_IDS;
    private static final String[][] CHARACTERS;
    private static final String[][] DIGITS_ONLY_CHARACTERS;
    /**
     * Shows the free label or the rate and destination. getCallMode returns its text as the call
     * mode.
     */
    TextView checkRateView;
    protected LinearLayout bottomLine;
    /**
     * digitScale and labelScale set the sizes used by buildButtonLabel. Changing them affects only
     * labels built afterwards.
     */
    private float digitScale;
    protected boolean active;
    DialpadListener listener;
    protected View leftIcon;
    private float labelScale;
    /**
     * When false, checkNumberType never searches or checks rates and just hides the label.
     */
    public boolean numberCheckEnabled;
    RateChecker callRateManager;
    Handler handler;
    private LinearLayout numberLineView;
    /**
     * When true, a long press on 1 no longer calls listener.clear.
     */
    private boolean onlyDigits;
    /**
     * Non-null only between setSounds(true) and setSounds(false).
     */
    private SoundPool soundPool;
    /**
     * Caches lookup outcomes per number. checkNumberType reads the markers "sip_not_found" and
     * "non_vippie_user" from it, and any other value counts as a found user.
     */
    public LastSearchUserTracker searchResults;
    SearchController userSearch;

    private TextView numberView;

    public Dialpad(Context context)
    {
        super(context);
        this.handler = new DialpadHandler(this);
        this.digitScale = 1.2F;
        this.labelScale = 0.5F;
        this.active = true;
        this.numberCheckEnabled = true;
        // Skipped in the layout editor so the preview does not reach VippieApplication or the
        // button lookups.
        if(!this.isInEditMode())
            this.initViews();
    }

    public Dialpad(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.handler = new DialpadHandler(this);
        this.digitScale = 1.2F;
        this.labelScale = 0.5F;
        this.active = true;
        this.numberCheckEnabled = true;
        if(!this.isInEditMode())
            this.initViews();
    }

    public final String formatNumber(String number)
    {
        // Returns whatever the tracker holds for the number, which may be one of the marker
        // strings and not a SIP address.
        return this.searchResults.getSipForNumber(number);
    }

    public final void resetSearchResults()
    {
        // A fresh tracker forgets all cached results, so every number is looked up again.
        this.searchResults=new LastSearchUserTracker();
    }

    public String getCallMode()
    {
        return this.checkRateView.getText().toString();
    }

    private void initViews()
    {
        this.searchResults=new LastSearchUserTracker();
        this.onlyDigits = false;
        this.numberView=(TextView)findViewById(R.id.dialpad_number);
        this.checkRateView = (TextView)this.findViewById(R.id.dialpad_checkrate);
        this.callRateManager = VippieApplication.getFeatures().getRateChecker();
        // Without a rate checker no lookups are ever scheduled, because checkNumberType requires
        // it.
        if(this.callRateManager != null)
            this.callRateManager.addListener(this);
        else
            Logger.warn();

        this.numberLineView = (LinearLayout)this.findViewById(R.id.dialpad_number_line_view);
        this.bottomLine = (LinearLayout)this.findViewById(R.id.dialpad_bottom_line_view);
        // Sets up every button except the last. The last one is wired separately as the backspace.
        this.setCharacters(CHARACTERS);
        ((BackspaceButton)this.findButton(BUTTON_IDS[BUTTON_IDS.length - 1])).setTextView(this.numberView);
        this.userSearch = new SearchController(new SearchListener()
        {
            @Override
            public final void onSearchStarted()
            {
                // Clears the label through the handler so the view is touched on the handler's
                // thread.
                handler.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        setTextToDialpad("");
                    }
                });
            }

            @Override
            public final void onSearchFinished()
            {
                searchResults.setSearchInProgress(false);
            }

            @Override
            public final void onUserNotFound(final String number)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        // Results are only applied if they still match the dialpad. Both sides are
                        // reduced to digits and dots, so a stale result for an earlier number is
                        // only logged.
                        if(Dialpad.this.getPreparedDialpadNumber().equals(number.replaceAll("[^\\d.]", "")))
                        {
                            setTextToDialpad("");
                            // Records the non-user result first, then asks for a rate. Any
                            // exception from checkRate is logged and does not propagate.
                            searchResults.setNonVippieNumber(number);
                            try
                            {
                                if(callRateManager != null)
                                {
                                    callRateManager.checkRate(getContext(), number);
                                }

                                Logger.debug();
                                return;
                            }
                            catch(Exception e)
                            {
                                Logger.logException(e);
                                return;
                            }
                        }

                        Logger.debug();
                    }
                });
            }

            @Override
            public final void onUserFound(final FoundUser user)
            {
                // The cache is updated even when the result no longer matches the dialpad, so a
                // later return to that number hits the cache.
                searchResults.updateFromUser(user);
                handler.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        String searchNumber = user.phoneNumber;

                        if(Dialpad.this.getPreparedDialpadNumber().equals(searchNumber.replaceAll("[^\\d.]", "")))
                        {
                            // Tells the listener a user was found before labelling the number as
                            // free.
                            if(listener != null)
                                listener.longPress();

                            setTextToDialpad(getResources().getString(R.string.phone_type_free));
                            return;
                        }

                        Logger.debug();
                    }
                });
            }
        });
    }

    final void setTextToDialpad(String text)
    {
        // Any label set here is also shown.
        this.checkRateView.setVisibility(View.VISIBLE);
        this.checkRateView.setText(text);
	}

    /**
     * Switches to a compact layout: smaller label scales, hidden rate label and bottom line, a
     * visible number line, and a close icon that calls listener.press.
     */
    public final void showCloseButton()
    {
        this.digitScale = 1.0F;
		this.labelScale = 0.4F;
		this.checkRateView.setVisibility(View.GONE);
		this.bottomLine.setVisibility(View.GONE);
		this.numberLineView.setVisibility(View.VISIBLE);
		this.leftIcon=this.findViewById(R.id.left_icon);
		((ImageView)this.leftIcon).setImageResource(R.drawable.ic_close_grey_24);
		this.leftIcon.setVisibility(View.VISIBLE);
		this.leftIcon.setOnClickListener(new android.view.View.OnClickListener()
		{
		    @Override
		    public void onClick(View view)
		    {
		        if(listener != null)
		            listener.press();
            }

		});
	}

    private void setCharacters(String[][] chars)
    {
        int i = 0;
		// Runs over the first BUTTON_IDS.length - 1 buttons (14 of 15), so the last row of the
		// character table is never applied.
		while(i < BUTTON_IDS.length - 1)
		{
			((MultiTapButton)this.findButton(BUTTON_IDS[i])).setTextView(this.numberView);
			((MultiTapButton)this.findButton(BUTTON_IDS[i])).setCharacters(chars[i]);
			i++;
		}
	}

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialer_dialpad;
    }

    @Override
    protected int[] getButtonsIds()
    {
        return BUTTON_IDS;
	}

    @Override
    protected final void onButtonClicked(Button button)
    {
        boolean digitsOnly = false;
        super.onButtonClicked(button);
        // The action and balance buttons keep the current label and do not mark a search as in
        // progress. Every other button clears the label and marks one.
        if(button.getId() != R.id.dialpad_btn_dialer_action && button.getId() != R.id.dialpad_btn_balance)
        {
            checkRateView.setText("");
            searchResults.setSearchInProgress(true);
        }
        // appendDigit mode is 1 for backspace and 0 for other buttons, and setNumber uses 2.
        digitsOnly = (button.getId() == R.id.dialpad_btn_bckspace);

        if(listener != null)
            listener.appendDigit(getNumber(), digitsOnly ? 1 : 0);

        checkNumberType(button);
        String preferredCountry = VippieApplication.getSettings().getPreferredCountry();
        String formattedNumber = SipPhoneNumbers.formatNumber(getNumber(), preferredCountry);
        numberView.setText(formattedNumber);
        if(listener != null)
            listener.setDigit(button.getId());
	}

    private void checkNumberType(Button button)
    {
        // A check only runs when enabled, when a rate checker exists, and when the normalized
        // number is not empty. Otherwise the label is hidden.
        boolean number_not_searched = (numberCheckEnabled && callRateManager != null && SipPhoneNumbers.normalizeNumber(getNumber()).length() > 0);
        if(number_not_searched)
        {
            // Cancels any pending lookup, so typing quickly leads to a single search about 2 s
            // after the last key.
            handler.removeMessages(4);
            String number = getNumber();

            // Example: a cached SIP address leads to the free label. "sip_not_found",
            // "non_vippie_user" or no result leads to a lookup message carrying "int" plus the
            // normalized number.
            if(!searchResults.getSipForNumber(number).equals("sip_not_found") && !searchResults.getSipForNumber(number).equals("non_vippie_user"))
            {
                number_not_searched = true;
            }
            else
            {
                number_not_searched = false;
            }
            if(!number_not_searched)
            {
                String normalizedDestination = "int" + SipPhoneNumbers.normalizeNumber(getNumber());
                if(normalizedDestination.length() != 0)
                {
                    Message msg = handler.obtainMessage(4, normalizedDestination);
                    // A null button comes from setNumber and waits 2 s like a digit. The dialer
                    // action button sends the lookup at once.
                    if(button == null)
                        handler.sendMessageDelayed(msg, 2000L);
                    else
                    {
                        if(button.getId() != R.id.dialpad_btn_dialer_action){
                            handler.sendMessageDelayed(msg, 2000L);
                        }
                        else
                            handler.sendMessage(msg);

                        Logger.debug();
                    }
                }
            }else
                setTextToDialpad(getResources().getString(R.string.phone_type_free));
        }
        else
        {
            // INVISIBLE keeps the label's space in the layout, unlike the GONE used by
            // showCloseButton.
            checkRateView.setVisibility(View.INVISIBLE);
        }
	}

    @Override
    protected final boolean onButtonLongPressed(Button button)
    {
        boolean handled = super.onButtonLongPressed(button);
        // A long press on 1 clears through the listener only in full-character mode and when a
        // listener is set.
        if(button.getId() == R.id.dialpad_btn_1 && !this.onlyDigits && this.listener != null)
        {
            this.listener.clear();
            handled = true;
        }

        return handled;
	}

    /**
     * Styles the first character at digitScale in sky blue and the rest at labelScale in grey.
     * Example: a four-character label gets its first character at 1.2x and the other three at
     * 0.5x. The label must have at least one character.
     */
    private SpannableString buildButtonLabel(int labelRes)
    {
        String label = this.getResources().getString(labelRes);
        SpannableString spannable = new SpannableString(label);
        spannable.setSpan(new RelativeSizeSpan(this.digitScale), 0, 1, 0);
        spannable.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.yungo_sky_blue)), 0, 1, 0);
        spannable.setSpan(new RelativeSizeSpan(this.labelScale), 1, label.length(), 0);
        spannable.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.yungo_dialpad_grey)), 1, label.length(), 0);
        return spannable;
	}

    private void attachSoundPool()
    {
        int i = 0;
		// Every button except backspace is cast to MultiTapButton, including the balance and
		// action buttons.
		while(i < BUTTON_IDS.length)
		{
		    if(BUTTON_IDS[i]!= R.id.dialpad_btn_bckspace)
		        ((MultiTapButton)this.findButton(BUTTON_IDS[i])).setSoundPool(this.soundPool);
			i++;
		}
	}

    private void releaseSoundPool()
    {
        // Buttons are detached from the pool before it is released, and the field is nulled so a
        // later setSounds(true) builds a new one.
        if(this.soundPool != null)
        {
            int i = 0;
            while(i < BUTTON_IDS.length)
            {
                if(BUTTON_IDS[i]!= R.id.dialpad_btn_bckspace)
                    ((MultiTapButton)this.findButton(BUTTON_IDS[i])).setSoundPool(null);
                i++;
            }

            this.soundPool.release();
            this.soundPool = null;
        }
	}

    public void setOnlyDigits(boolean onlyDigits)
    {
        this.onlyDigits = onlyDigits;
        // Swaps the multi-tap tables. Digits-only mode keeps only "+" as an extra character, on
        // the 0 key.
        this.setCharacters(onlyDigits ? DIGITS_ONLY_CHARACTERS : CHARACTERS);
	}

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setVibration(boolean vibration)
    {
        // A static call on MultiTapButton, not tied to this dialpad's button instances.
        if(vibration)
            MultiTapButton.setVibrator((Vibrator)this.getContext().getSystemService(Context.VIBRATOR_SERVICE));
        else
            MultiTapButton.setVibrator(null);
	}

    public void setSounds(boolean sounds)
    {
        if(sounds)
        {
            // The pool is built only once. Calling setSounds(true) again while it exists changes
            // nothing, including the button labels.
            if(this.soundPool == null)
            {
                Context context = this.getContext();
                // The pool has up to 12 streams on the ring stream, with source quality 0.
                this.soundPool = new SoundPool(12, AudioManager.STREAM_RING, 0);
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_0)).setSoundIndex(this.soundPool.load(context, R.raw.btn_0, 1));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_0)).setText(this.buildButtonLabel(R.string.dialpad_btn_0));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_1)).setSoundIndex(this.soundPool.load(context, R.raw.btn_1, 1));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_1)).setText(this.buildButtonLabel(R.string.dialpad_btn_1));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_2)).setSoundIndex(this.soundPool.load(context, R.raw.btn_2, 1));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_2)).setText(this.buildButtonLabel(R.string.dialpad_btn_2));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_3)).setSoundIndex(this.soundPool.load(context, R.raw.btn_3, 1));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_3)).setText(this.buildButtonLabel(R.string.dialpad_btn_3));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_4)).setSoundIndex(this.soundPool.load(context, R.raw.btn_4, 1));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_4)).setText(this.buildButtonLabel(R.string.dialpad_btn_4));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_5)).setSoundIndex(this.soundPool.load(context, R.raw.btn_5, 1));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_5)).setText(this.buildButtonLabel(R.string.dialpad_btn_5));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_6)).setSoundIndex(this.soundPool.load(context, R.raw.btn_6, 1));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_6)).setText(this.buildButtonLabel(R.string.dialpad_btn_6));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_7)).setSoundIndex(this.soundPool.load(context, R.raw.btn_7, 1));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_7)).setText(this.buildButtonLabel(R.string.dialpad_btn_7));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_8)).setSoundIndex(this.soundPool.load(context, R.raw.btn_8, 1));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_8)).setText(this.buildButtonLabel(R.string.dialpad_btn_8));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_9)).setSoundIndex(this.soundPool.load(context, R.raw.btn_9, 1));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_9)).setText(this.buildButtonLabel(R.string.dialpad_btn_9));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_ast)).setSoundIndex(this.soundPool.load(context, R.raw.btn_ast, 1));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_ast)).setText(this.buildButtonLabel(R.string.dialpad_btn_ast));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_hash)).setSoundIndex(this.soundPool.load(context, R.raw.btn_hash, 1));
                ((MultiTapButton)this.findButton(R.id.dialpad_btn_hash)).setText(this.buildButtonLabel(R.string.dialpad_btn_hash));
                // Attaches the new pool to every MultiTapButton after all twelve sounds are queued
                // for loading.
                this.attachSoundPool();
            }
        }
        else
            this.releaseSoundPool();
	}

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // The listener is dropped on detach and is not restored by onAttachedToWindow, so
        // setListener must be called again after a re-attach.
        this.listener = null;
		if(this.callRateManager != null)
		{
		    this.callRateManager.removeListener(this);
			this.callRateManager = null;
		}
	}

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registers again for rate results after an earlier detach.
        if(this.callRateManager == null && !this.isInEditMode())
        {
            this.callRateManager = VippieApplication.getFeatures().getRateChecker();
            if(this.callRateManager != null)
                this.callRateManager.addListener(this);
        }
    }

    public void setListener(DialpadListener listener)
    {
        this.listener = listener;
	}

    public void setNumber(String number)
    {
        // Formats for the preferred country, runs the number check with a null button (a 2 s
        // delayed lookup), and reports mode 2 to the listener.
        String formatted = SipPhoneNumbers.formatNumber(number, VippieApplication.getSettings().getPreferredCountry());
        this.numberView.setText(formatted);
        this.checkNumberType(null);
        if(this.listener != null)
            this.listener.appendDigit(formatted, 2);
	}

    public String getNumber()
    {
        // The digits-only form used for lookups. getNonFormattedNumber returns the displayed text
        // unchanged.
        return SipPhoneNumbers.stripNonDialChars(this.numberView.getText().toString());
	}

    public String getNonFormattedNumber()
    {
        return this.numberView.getText().toString();
	}

    public String getPreparedDialpadNumber()
    {
        return SipPhoneNumbers.normalizeNumber(this.getNumber());
	}

    @Override
    public final void onRateInfo(final RateInfo rateInfo)
    {
        // Only a result whose prefix, reduced to digits and dots, equals the prepared dialpad
        // number is used. Any other result is only logged.
        if(this.getPreparedDialpadNumber().equals(rateInfo.prefix.replaceAll("[^\\d.]", "")))
        {
            // An empty rate leaves the label unchanged, but the listener is still notified below.
            if(!"".equals(rateInfo.rate) && SipPhoneNumbers.normalizeNumber(this.getNumber()).length() > 0)
            {
                String rateDisplay = String.format("%s %s",
                        CurrencyFormatter.withSymbol(rateInfo.rate),
                        getResources().getString(R.string.dialpad_rate_suffix));
                checkRateView.setText(String.format("%s\n%s", rateDisplay, rateInfo.destination));
                checkRateView.setVisibility(View.VISIBLE);
            }
            if(listener != null) {
                listener.setPressListener(rateInfo);
            }
        }
        else {
            Logger.debug();
        }
	}

    static
    {
        // Fifteen buttons. The last three (balance, action, backspace) have empty character rows,
        // and the backspace row is never applied because setCharacters stops before it.
        BUTTON_IDS = new int[] { R.id.dialpad_btn_0, R.id.dialpad_btn_1, R.id.dialpad_btn_2, R.id.dialpad_btn_3, R.id.dialpad_btn_4, R.id.dialpad_btn_5, R.id.dialpad_btn_6, R.id.dialpad_btn_7, R.id.dialpad_btn_8, R.id.dialpad_btn_9, R.id.dialpad_btn_ast, R.id.dialpad_btn_hash, R.id.dialpad_btn_balance, R.id.dialpad_btn_dialer_action, R.id.dialpad_btn_bckspace };
        CHARACTERS = new String[][] { { "0", "+", "-" }, { "1" }, { "2", "a", "b", "c" }, { "3", "d", "e", "f" }, { "4", "g", "h", "i" }, { "5", "j", "k", "l" }, { "6", "m", "n", "o" }, { "7", "p", "q", "r", "s" }, { "8", "t", "u", "v" }, { "9", "w", "x", "y", "z" }, { "*", "@" }, { "#", "_", ".", ",", }, { "" }, { "" }, { "" } };
        DIGITS_ONLY_CHARACTERS = new String[][] { { "0", "+" }, { "1" }, { "2" }, { "3" }, { "4" }, { "5" }, { "6" }, { "7" }, { "8" }, { "9" }, { "*" }, { "#" }, { "" }, { "" }, { "" } };
	}

}

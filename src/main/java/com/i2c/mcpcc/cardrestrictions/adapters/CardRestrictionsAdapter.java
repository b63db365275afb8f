/*
 * Binds a list of card restriction records to RecyclerView rows. Each row shows a name, a
 * description, an on/off toggle, up to four notification channel buttons (email, SMS, IVR, push)
 * and an optional amount limit editor. onBindViewHolder reads the Y/N string flags on each
 * CardRestrictions item to set visibility and button states, and it wires click listeners only
 * when the cardholder-restricted flag is not Y. Clicks and toggle changes write back into the same
 * list items, call notifyDataSetChanged so rows rebind from the new data, and then call
 * RestrictionsValidationCallback so the host can re-check the list. Amount edits go through
 * editCardAmount to open or close the editor, and through saveCardAmount to check typed values
 * against program bounds before updateCardAmount stores them.
 */
package com.i2c.mcpcc.cardrestrictions.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.i2c.mcpcc.cardrestrictions.response.CardRestrictions;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder;
import com.i2c.mobile.base.enums.AmountDisplayFormat;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.log.Logger;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;
import com.i2c.mobile.base.widget.ContainerWidget;
import com.i2c.mobile.base.widget.DefaultInputWidget;
import com.i2c.mobile.base.widget.LabelWidget;
import com.i2c.mobile.base.widget.ToggleBtnWgt;

import java.util.List;
import java.util.Map;

/**
 * The adapter keeps the caller's list by reference, so every toggle and amount change alters the
 * caller's CardRestrictions objects directly.
 */
public class CardRestrictionsAdapter extends RecyclerView.Adapter<CardRestrictionsAdapter.MyViewHolder> {

    private final Context context;
    /**
     * Supplies the currency code, currency symbol and amount display format used to show and
     * format limits.
     */
    private final CardDao selectedCard;
    /**
     * Not final, because setDataList replaces it. Every position handed to the click handlers is
     * an index into this list.
     */
    private List<CardRestrictions> restrictionsList;

    /**
     * Passed, together with the fragment, to the base constructor of each MyViewHolder.
     */
    private final Map<String, Map<String, String>> appWidgetsProperties;

    /**
     * Called after each data change so the host can run its validation again.
     */
    private final RestrictionsValidationCallback callback;
    private final BaseFragment fragment;


    public CardRestrictionsAdapter(Context context, CardDao selectedCard, RestrictionsValidationCallback callback, List<CardRestrictions> restrictionsList, final Map<String, Map<String, String>> appWidgetsProperties, final BaseFragment fragment){
        this.context = context;
        this.selectedCard = selectedCard;
        this.restrictionsList = restrictionsList;
        this.callback = callback;
        this.appWidgetsProperties = appWidgetsProperties;
        this.fragment = fragment;
        // Ids are not stable, so getItemId keeps the default and every change goes through a full
        // notifyDataSetChanged rebind.
        setHasStableIds(false);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null by the time the RecyclerView asks for the count.
        return restrictionsList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout, and getItemViewType keeps the single default type.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_manage_card_restriction, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        CardRestrictions item = restrictionsList.get(position);

        holder.tvRestrictionName.setText(item.getRestrictionName());
        holder.tvRestrictionDescription.setText(item.getRestrictionDesc());

        // The admin-restricted marker shows only for a non-empty, case-insensitive Y. Any other
        // value hides it.
        if(!BaseMethods.isNullOrEmptyString(item.getAdminDefined()) && item.getAdminDefined().equalsIgnoreCase("Y")){
            holder.vwAdminRestricted.setVisibility(View.VISIBLE);
        }else{
            holder.vwAdminRestricted.setVisibility(View.GONE);
        }

        //Setting the restriction value
        if(BaseMethods.isNullOrEmptyString(item.getRestrictionAllowed()) || item.getRestrictionAllowed().equalsIgnoreCase("N")){
            holder.restrictionAllowed.setState(false);
            holder.restrictionAllowed.setAlpha(false);
            holder.restrcitionsContainer.setVisibility(View.GONE);
            holder.etMaxAllowedLimit.setVisibility(View.GONE);
            holder.etMinAllowedLimit.setVisibility(View.GONE);
            holder.btnAmountSave.setVisibility(View.GONE);
            holder.btnAmountCancel.setVisibility(View.GONE);
            holder.vwAmountField.setVisibility(View.VISIBLE);

        } else {
            holder.restrictionAllowed.setState(true);

            // Counts the visible channel buttons, from 0 to 4.
            int numberOfAllowedButtons = 0;
            //Set selectors
            if(BaseMethods.isNullOrEmptyString(item.getShowEmailButton()) || item.getShowEmailButton().equalsIgnoreCase("N")){
                holder.emailSelector.setVisibility(View.GONE);
            }else{
                numberOfAllowedButtons++;
                holder.emailSelector.setVisibility(View.VISIBLE);
                if(BaseMethods.isNullOrEmptyString(item.getCardNotifyViaEmail()) || !item.getCardNotifyViaEmail().equalsIgnoreCase("Y")){
                    holder.emailSelector.setButtonState(0);
                }else{
                    holder.emailSelector.setButtonState(1);
                }
            }

            // SMS follows the same show and state rules as email, using its own pair of flags.
            if(BaseMethods.isNullOrEmptyString(item.getShowSmsButton()) || item.getShowSmsButton().equalsIgnoreCase("N")){
                holder.smsSelector.setVisibility(View.GONE);
            }else{
                numberOfAllowedButtons++;
                holder.smsSelector.setVisibility(View.VISIBLE);
                if(BaseMethods.isNullOrEmptyString(item.getCardNotifyViaSms()) || !item.getCardNotifyViaSms().equalsIgnoreCase("Y")){
                    holder.smsSelector.setButtonState(0);
                }else{
                    holder.smsSelector.setButtonState(1);
                }
            }

            // The IVR channel uses the phone selector button, with the same rules.
            if(BaseMethods.isNullOrEmptyString(item.getShowIVRButton()) || item.getShowIVRButton().equalsIgnoreCase("N")){
                holder.phoneSelector.setVisibility(View.GONE);
            }else{
                numberOfAllowedButtons++;
                holder.phoneSelector.setVisibility(View.VISIBLE);
                if(BaseMethods.isNullOrEmptyString(item.getCardNotifyViaIVR()) || !item.getCardNotifyViaIVR().equalsIgnoreCase("Y")){
                    holder.phoneSelector.setButtonState(0);
                }else{
                    holder.phoneSelector.setButtonState(1);
                }
            }

            // Push uses the alert selector button, with the same rules.
            if(BaseMethods.isNullOrEmptyString(item.getShowPushButton()) || item.getShowPushButton().equalsIgnoreCase("N")){
                holder.alertSelector.setVisibility(View.GONE);
            }else{
                numberOfAllowedButtons++;
                holder.alertSelector.setVisibility(View.VISIBLE);
                if(BaseMethods.isNullOrEmptyString(item.getCardNotifyViaPush()) || !item.getCardNotifyViaPush().equalsIgnoreCase("Y")){
                    holder.alertSelector.setButtonState(0);
                }else{
                    holder.alertSelector.setButtonState(1);
                }
            }

            // With three or four channels visible, all four buttons lose their text. Example:
            // email and SMS shown gives a count of 2, so the text stays; adding push gives 3, and
            // the text is cleared.
            if(numberOfAllowedButtons > 2){
                holder.emailSelector.setText("");
                holder.smsSelector.setText("");
                holder.alertSelector.setText("");
                holder.phoneSelector.setText("");
            }

            //Set amount field visibility
            if(BaseMethods.isNullOrEmptyString(item.getShowAmountField()) || item.getShowAmountField().equalsIgnoreCase("N")){
                holder.vwAmountField.setVisibility(View.GONE);
            }else{
                holder.vwAmountField.setVisibility(View.VISIBLE);

                setAmountFields(holder , position);
            }

            //Check CH Restricted flag
            if(BaseMethods.isNullOrEmptyString(item.getChRestricted()) || item.getChRestricted().equalsIgnoreCase("N")){
                setClickListeners(holder , position);
                holder.restrictionAllowed.setAlpha(false);
            }else{
                holder.restrictionAllowed.setAlpha(true);
                holder.emailSelector.setOnClickListener(null);
                holder.smsSelector.setOnClickListener(null);
                holder.phoneSelector.setOnClickListener(null);
                holder.alertSelector.setOnClickListener(null);
                holder.btnEditAmount.setOnClickListener(null);
                holder.btnAmountSave.setOnClickListener(null);
                holder.btnAmountCancel.setOnClickListener(null);
            }

            holder.restrcitionsContainer.setVisibility(View.VISIBLE);
        }

        // Set on every bind, whatever the allowed flag, so restrictionAllowed handles both
        // switching on and switching off. The lambda captures the position of this bind.
        holder.restrictionAllowed.setStateChangeListener(value -> restrictionAllowed(holder , position , value));


        // Any response from the max input starts a validation pass. The min input gets no such
        // callback here.
        holder.etMaxAllowedLimit.setCallback(inputWidgetResponse -> callback.restrictionsValidation());
    }

    /**
     * Fills the read-only label from the item's stored value, not from the program bound that
     * saveCardAmount checks against. Types X and M show the stored max under message 475, and type
     * N shows the stored min under message 11688; an empty value shows 0.0 in the card's currency.
     * An empty or other type leaves the label as a previous bind set it.
     */
    private void setAmountFields(MyViewHolder holder , int position){
        CardRestrictions item = restrictionsList.get(position);
        if(!BaseMethods.isNullOrEmptyString(item.getCardProgParamType())){
            if(item.getCardProgParamType().equalsIgnoreCase("X") || item.getCardProgParamType().equalsIgnoreCase("M")){
                //Set label
                holder.lblAllowedLimit.setText(BaseMethods.getMessages(context ,"475"));
                //Set label's value
                if(BaseMethods.isNullOrEmptyString(item.getCardParamMaxVal())) {
                    holder.lblAllowedLimitValue.setAmountText(selectedCard.getCurrencyCode(), selectedCard.getCurrencySymbol(), "0.0");
                }else{
                    holder.lblAllowedLimitValue.setAmountText(selectedCard.getCurrencyCode(),
                            selectedCard.getCurrencySymbol(), item.getCardParamMaxVal());
                }
            }else if(item.getCardProgParamType().equalsIgnoreCase("N")){
                holder.lblAllowedLimit.setText(BaseMethods.getMessages(context ,"11688"));
                //Set label's value
                if(BaseMethods.isNullOrEmptyString(item.getCardParamMinVal())) {
                    holder.lblAllowedLimitValue.setAmountText(selectedCard.getCurrencyCode(), selectedCard.getCurrencySymbol(), "0.0");
                }else{
                    holder.lblAllowedLimitValue.setAmountText(selectedCard.getCurrencyCode(),
                            selectedCard.getCurrencySymbol(), item.getCardParamMinVal());
                }
            }
        }

    }

    /**
     * Each lambda captures the position from this bind and calls back into the adapter. Edit and
     * cancel share editCardAmount, with the mode flag set to true or false.
     */
    private void setClickListeners(MyViewHolder holder , int position){
        //Set Email
        holder.emailSelector.setOnClickListener(view -> onEmailSelectorClick(position));

        //Set SMS
        holder.smsSelector.setOnClickListener(view -> onSMSSelectorClick(position));

        //Set IVR
        holder.phoneSelector.setOnClickListener(view -> onIVRSelectorClick(position));

        //Set notifications
        holder.alertSelector.setOnClickListener(view -> onPushSelectorClick(position));

        //Edit Amount
        holder.btnEditAmount.setOnClickListener(view -> editCardAmount(holder, position , true));

        //Save amount
        holder.btnAmountSave.setOnClickListener(view -> saveCardAmount(holder, position));

        //Cancel amount
        holder.btnAmountCancel.setOnClickListener(view -> editCardAmount(holder, position , false));
    }

    /**
     * Flips the email notify flag: empty or any value other than Y becomes Y, and Y becomes N.
     * Picking a channel also turns the restriction on. The full rebind then redraws the button
     * from the new flag before validation runs.
     */
    public void onEmailSelectorClick(int position) {
        if (restrictionsList != null) {
            String toggleCurrentValue;
            if(BaseMethods.isNullOrEmptyString(restrictionsList.get(position).getCardNotifyViaEmail()) || !restrictionsList.get(position).getCardNotifyViaEmail().equalsIgnoreCase("Y")){
                toggleCurrentValue = "Y";
            }else{
                toggleCurrentValue = "N";
            }

            restrictionsList.get(position).setRestrictionAllowed("Y");
            restrictionsList.get(position).setCardNotifyViaEmail(toggleCurrentValue);
            notifyDataSetChanged();
            callback.restrictionsValidation();
        }
    }

    /**
     * Same flip rule as email, applied to the SMS notify flag, and it also turns the restriction
     * on.
     */
    public void onSMSSelectorClick(int position) {
        if (restrictionsList != null) {
            String toggleCurrentValue;
            if(BaseMethods.isNullOrEmptyString(restrictionsList.get(position).getCardNotifyViaSms()) || !restrictionsList.get(position).getCardNotifyViaSms().equalsIgnoreCase("Y")){
                toggleCurrentValue = "Y";
            }else{
                toggleCurrentValue = "N";
            }

            restrictionsList.get(position).setRestrictionAllowed("Y");
            restrictionsList.get(position).setCardNotifyViaSms(toggleCurrentValue);
            notifyDataSetChanged();
            callback.restrictionsValidation();
        }
    }

    /**
     * Same flip rule, applied to the IVR notify flag behind the phone selector.
     */
    public void onIVRSelectorClick(int position) {
        if (restrictionsList != null) {
            String toggleCurrentValue;
            if(BaseMethods.isNullOrEmptyString(restrictionsList.get(position).getCardNotifyViaIVR()) || !restrictionsList.get(position).getCardNotifyViaIVR().equalsIgnoreCase("Y")){
                toggleCurrentValue = "Y";
            }else{
                toggleCurrentValue = "N";
            }

            restrictionsList.get(position).setRestrictionAllowed("Y");
            restrictionsList.get(position).setCardNotifyViaIVR(toggleCurrentValue);
            notifyDataSetChanged();
            callback.restrictionsValidation();
        }
    }

    /**
     * Same flip rule, applied to the push notify flag behind the alert selector.
     */
    public void onPushSelectorClick(int position) {
        if (restrictionsList != null) {
            String toggleCurrentValue;

            restrictionsList.get(position).setRestrictionAllowed("Y");

            if(BaseMethods.isNullOrEmptyString(restrictionsList.get(position).getCardNotifyViaPush()) || !restrictionsList.get(position).getCardNotifyViaPush().equalsIgnoreCase("Y")){
                toggleCurrentValue = "Y";
            }else{
                toggleCurrentValue = "N";
            }

            restrictionsList.get(position).setRestrictionAllowed("Y");
            restrictionsList.get(position).setCardNotifyViaPush(toggleCurrentValue);
            notifyDataSetChanged();
            callback.restrictionsValidation();
        }
    }

    /**
     * Handles the on/off switch. For a cardholder-restricted row, the switch is set back to the
     * opposite of the new value and the stored flag is left alone. Otherwise the flag becomes Y or
     * N; switching off hides the channel area and both inputs right away, and the rebind then
     * redraws the row. Validation runs in both cases.
     */
    public void restrictionAllowed(MyViewHolder holder, int position, boolean value) {
        String restrictionList;
        // Do not change value of rest allowed flag if chrestricted = Y
        if(!BaseMethods.isNullOrEmptyString(restrictionsList.get(position).getChRestricted()) && restrictionsList.get(position).getChRestricted().equalsIgnoreCase("Y")){
            holder.restrictionAllowed.setState(!value);
        }else{
            if (!value) {
                restrictionList = "N";
                holder.restrcitionsContainer.setVisibility(View.GONE);
                holder.etMaxAllowedLimit.setVisibility(View.GONE);
                holder.etMinAllowedLimit.setVisibility(View.GONE);
            }else{
                restrictionList = "Y";
            }

            restrictionsList.get(position).setRestrictionAllowed(restrictionList);
            notifyDataSetChanged();
        }
        callback.restrictionsValidation();
    }

    /**
     * Stores the edit mode on the item, then switches the row's widgets. Opening works only when
     * the program type is set: X shows the max input, N the min input and M both, each pre-filled
     * from the stored value when one exists. Save and cancel are reset to state 0 and shown, and
     * the read-only amount area is hidden. An empty type leaves the widgets as they were.
     */
    private void editCardAmount(MyViewHolder holder, int position , boolean isEditModeOn) {
        CardRestrictions item = restrictionsList.get(position);
        restrictionsList.get(position).setEditMode(isEditModeOn);
        if (isEditModeOn) {
            if(!BaseMethods.isNullOrEmptyString(item.getCardProgParamType())){
                if (restrictionsList.get(position).getCardProgParamType().equalsIgnoreCase("X")) {
                    holder.etMaxAllowedLimit.setVisibility(View.VISIBLE);
                    if(!BaseMethods.isNullOrEmptyString(item.getCardParamMaxVal())) {
                        holder.etMaxAllowedLimit.setText(item.getCardParamMaxVal());
                    }
                } else if (restrictionsList.get(position).getCardProgParamType().equalsIgnoreCase("N")) {
                    holder.etMinAllowedLimit.setVisibility(View.VISIBLE);
                    if(!BaseMethods.isNullOrEmptyString(item.getCardParamMinVal())) {
                        holder.etMinAllowedLimit.setText(item.getCardParamMinVal());
                    }
                } else if (restrictionsList.get(position).getCardProgParamType().equalsIgnoreCase("M")) {
                    holder.etMinAllowedLimit.setVisibility(View.VISIBLE);
                    holder.etMaxAllowedLimit.setVisibility(View.VISIBLE);
                    if(!BaseMethods.isNullOrEmptyString(item.getCardParamMinVal())) {
                        holder.etMinAllowedLimit.setText(item.getCardParamMinVal());
                    }

                    if(!BaseMethods.isNullOrEmptyString(item.getCardParamMaxVal())) {
                        holder.etMaxAllowedLimit.setText(item.getCardParamMaxVal());
                    }
                }
                holder.btnAmountSave.setButtonState(0);
                holder.btnAmountCancel.setButtonState(0);
                holder.btnAmountSave.setVisibility(View.VISIBLE);
                holder.btnAmountCancel.setVisibility(View.VISIBLE);
                holder.vwAmountField.setVisibility(View.GONE);
            }
        } else {
            // Closing hides both inputs but keeps their text. The next opening overwrites that
            // text only when a stored value exists.
            holder.etMaxAllowedLimit.setVisibility(View.GONE);
            holder.etMinAllowedLimit.setVisibility(View.GONE);
            holder.btnAmountSave.setVisibility(View.GONE);
            holder.btnAmountCancel.setVisibility(View.GONE);
            holder.vwAmountField.setVisibility(View.VISIBLE);
        }
        callback.restrictionsValidation();
    }

    /**
     * Checks the typed amount or amounts against the item's program bounds. When they pass, it
     * stores them through updateCardAmount and closes the editor through editCardAmount. When they
     * fail, it leaves the editor open.
     */
    private void saveCardAmount(MyViewHolder holder, final int position) {
        // Tied to the current thread's looper, and used only to post error messages after a short
        // delay.
        Handler handler = new Handler();
        String finalMaxVal;
        String finalMinVal;
        // Program bounds. These differ from the user's stored values that setAmountFields and
        // editCardAmount read.
        String maxValue = restrictionsList.get(position).getCardProgParamMaxVal();
        String minValue = restrictionsList.get(position).getCardProgParamMinVal();

        // Decimal places default to 2 unless the currency precision lookup returns a non-empty
        // string, which must parse as an integer.
        int decPrecision = 2;

        if (!BaseMethods.isNullOrEmptyString(BaseMethods.getCurrencyPrecision(selectedCard.getCurrencyCode()))) {
            decPrecision = Integer.parseInt(BaseMethods.getCurrencyPrecision(selectedCard.getCurrencyCode()));
        }

        // The bounds are formatted for the error messages only when the card's display format is
        // valid. Each one is first rounded to the precision by formatDecimals. Otherwise, and for
        // empty bounds, the raw strings go into the messages.
        if (AmountDisplayFormat.Companion.isValid(selectedCard.getAmountDisplayFormat())) {
            if (!BaseMethods.isNullOrEmptyString(maxValue)) {
                finalMaxVal = AmountDisplayFormat.Companion.getFormattedValue(selectedCard.getAmountDisplayFormat()
                        , BaseMethods.formatDecimals(maxValue,decPrecision), selectedCard.getCurrencySymbol(), selectedCard.getCurrencyCode());
            } else {
                finalMaxVal = maxValue;
            }

            if (!BaseMethods.isNullOrEmptyString(minValue)) {
                finalMinVal = AmountDisplayFormat.Companion.getFormattedValue(selectedCard.getAmountDisplayFormat()
                        , BaseMethods.formatDecimals(minValue,decPrecision), selectedCard.getCurrencySymbol(), selectedCard.getCurrencyCode());
            } else {
                finalMinVal = minValue;
            }
        } else {
            finalMaxVal = maxValue;
            finalMinVal = minValue;
        }

        // This runs only from the save button, which is shown only in edit mode. Input that is
        // empty, zero or negative leaves the row in edit mode and shows no error (except a zero or
        // negative maximum of type M, which shows message 2628). Example: with a
        // program max of "500", typing "250" saves and closes the editor, while typing "600" shows
        // the max error.
        if(restrictionsList.get(position).getCardProgParamType().equalsIgnoreCase("X")){
            // An empty max input returns without a message. With no program max, any non-empty
            // text is stored as typed.
            if(!BaseMethods.isNullOrEmptyString(holder.etMaxAllowedLimit.getText())) {
                if (!BaseMethods.isNullOrEmptyString(restrictionsList.get(position).getCardProgParamMaxVal())) {
                    try {
                        double maxVal = Double.parseDouble(restrictionsList.get(position).getCardProgParamMaxVal());
                        // A non-numeric input or bound is caught below and only logged, so the
                        // editor stays open.
                        double typedVal = Double.parseDouble(holder.etMaxAllowedLimit.getText());

                        if (typedVal > 0) {
                            if (typedVal <= maxVal) {
                                updateCardAmount(position, holder.etMaxAllowedLimit.getText(), true);
                                editCardAmount(holder, position, false);
                            } else {
                                // The error appears 100 ms later through the handler. The lambda
                                // captures the formatted bound built above.
                                handler.postDelayed(() -> {
                                    String errorMessage;
                                    errorMessage = BaseMethods.getMessages(context, "10960").replace("$MaxValue$", finalMaxVal);
                                    holder.etMaxAllowedLimit.showError(errorMessage);
                                }, 100);
                            }
                        }
                    }catch(NumberFormatException nf){
                        Logger.e("Exception" , nf.getMessage());
                    }


                }else {

                    updateCardAmount(position, holder.etMaxAllowedLimit.getText(), true);
                    editCardAmount(holder, position, false);
                }
            }
        } else if (restrictionsList.get(position).getCardProgParamType().equalsIgnoreCase("N")) {
            // Mirror of the X branch for the minimum. The typed value must be positive and at
            // least the program minimum. Example: with a program min of 10, typing 5 shows message
            // 11789 with the formatted min, and typing 15 saves.
            if (!BaseMethods.isNullOrEmptyString(holder.etMinAllowedLimit.getText())) {

                if (!BaseMethods.isNullOrEmptyString(restrictionsList.get(position).getCardProgParamMinVal())) {
                    try {
                        double minVal = Double.parseDouble(restrictionsList.get(position).getCardProgParamMinVal());
                        double typedVal = Double.parseDouble(holder.etMinAllowedLimit.getText());

                        if (typedVal > 0) {
                            if (typedVal >= minVal) {
                                updateCardAmount(position, holder.etMinAllowedLimit.getText(), false);
                                editCardAmount(holder, position, false);
                            } else {
                                handler.postDelayed(() -> {
                                    String errorMessage = ("");
                                    errorMessage = BaseMethods.getMessages(context, "11789").replace("$MinValue$", finalMinVal);

                                    holder.etMinAllowedLimit.showError(errorMessage);
                                }, 100);
                            }
                        }
                    }catch(NumberFormatException nf){
                         Logger.e("Exception" , nf.getMessage());
                    }

                }else {
                    updateCardAmount(position, holder.etMinAllowedLimit.getText(), false);
                    editCardAmount(holder, position, false);
                }
            }
        } else if (restrictionsList.get(position).getCardProgParamType().equalsIgnoreCase("M")) {

            // For M, the min passes only when both the input and the program min are non-empty,
            // the typed value is positive and it is not below the minimum. In every other case the
            // flag stays true and blocks the save.
            boolean isMinInvalid = true;
            if (!BaseMethods.isNullOrEmptyString(holder.etMinAllowedLimit.getText()) && !BaseMethods.isNullOrEmptyString(restrictionsList.get(position).getCardProgParamMinVal())) {
                try {
                    double minVal = Double.parseDouble(restrictionsList.get(position).getCardProgParamMinVal());
                    double typedVal = Double.parseDouble(holder.etMinAllowedLimit.getText());

                    if (typedVal > 0) {
                        if (typedVal >= minVal) {
                            isMinInvalid = false;
                        } else {
                            handler.postDelayed(() -> {

                                String errorMessage = BaseMethods.getMessages(context, "11789").replace("$MinValue$", finalMinVal);

                                holder.etMinAllowedLimit.showError(errorMessage);
                            }, 100);
                        }
                    }
                }catch(NumberFormatException nf){
                    Logger.e("Exception" , nf.getMessage());
                }
            }

            // An empty max input ends the save with no message. The max passes only when a program
            // max exists and the typed value is above 0 and not above that max.
            if (!BaseMethods.isNullOrEmptyString(holder.etMaxAllowedLimit.getText())) {
                boolean isMaxInvalid = true;
                if (!BaseMethods.isNullOrEmptyString(restrictionsList.get(position).getCardProgParamMaxVal())) {

                    try {
                        Double maxVal = Double.parseDouble(restrictionsList.get(position).getCardProgParamMaxVal());
                        Double typedVal = Double.parseDouble(holder.etMaxAllowedLimit.getText());

                        if (typedVal <= 0) {
                            handler.postDelayed(() -> {
                                holder.etMaxAllowedLimit.showError(BaseMethods.getMessages(context, "2628"));
                            }, 100);
                        } else if (typedVal <= maxVal) {
                            isMaxInvalid = false;
                        } else {
                            handler.postDelayed(() -> {
                                String errorMessage = BaseMethods.getMessages(context, "10960").replace("$MaxValue$", finalMaxVal);
                                holder.etMaxAllowedLimit.showError(errorMessage);
                            }, 100);
                        }
                    }catch(NumberFormatException nf){
                        Logger.e("Exception" , nf.getMessage());
                    }
                }
                // Both values are stored only when min and max both pass, max first and then min,
                // before the editor closes. Example: with bounds 10 and 500, typing 20 and 300
                // saves both. Typing 5 and 300 shows the min error and saves neither.
                if (!isMaxInvalid && !isMinInvalid) {
                    updateCardAmount(position, holder.etMaxAllowedLimit.getText(), true);
                    updateCardAmount(position, holder.etMinAllowedLimit.getText(), false);
                    editCardAmount(holder, position, false);
                }
            }
        }
    }

    /**
     * Swaps in a new list and redraws every row. Later clicks index into the new list.
     */
    public void setDataList(List<CardRestrictions> dataList) {
        this.restrictionsList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Writes the typed text, unchanged, into the item's max or min field and turns the restriction
     * on. Validation runs before the rebind is requested. In M saves this method runs twice, so
     * the callback fires once per value.
     */
    public void updateCardAmount(int position, String value, boolean isMax) {
        restrictionsList.get(position).setRestrictionAllowed("Y");
        if (isMax) {
            restrictionsList.get(position).setCardParamMaxVal(value);
            callback.restrictionsValidation();
        } else {
            restrictionsList.get(position).setCardParamMinVal(value);
            callback.restrictionsValidation();
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up every widget once for each inflated row. Most views are BaseWidgetView wrappers,
     * and the result of getWidgetView is cast to the concrete widget type, so a mismatched layout
     * throws ClassCastException here.
     */
    public class MyViewHolder extends BaseRecycleViewHolder {
        LabelWidget tvRestrictionName;
        LabelWidget tvRestrictionDescription;
        ToggleBtnWgt restrictionAllowed;
        ButtonWidget emailSelector;
        ButtonWidget phoneSelector;
        ButtonWidget smsSelector;
        ButtonWidget alertSelector;
        ContainerWidget vwAmountField;

        DefaultInputWidget etMaxAllowedLimit;
        DefaultInputWidget etMinAllowedLimit;
        LabelWidget lblAllowedLimitValue;
        LabelWidget lblAllowedLimit;
        ButtonWidget btnEditAmount;
        ButtonWidget btnAmountSave;
        ButtonWidget btnAmountCancel;
        ButtonWidget vwAdminRestricted;
        ConstraintLayout restrcitionsContainer;

        BaseWidgetView parentLayout;

        public MyViewHolder(View view) {
            // Reaches the adapter's widget properties and fragment through the outer instance,
            // which is why this holder is an inner class and not a static one.
            super(view, CardRestrictionsAdapter.this.appWidgetsProperties, CardRestrictionsAdapter.this.fragment);

            tvRestrictionName = (LabelWidget) ((BaseWidgetView) view.findViewById(R.id.tv_restriction_name)).getWidgetView();
            tvRestrictionDescription = (LabelWidget) ((BaseWidgetView) view.findViewById(R.id.tv_restriction_description)).getWidgetView();
            restrictionAllowed = (ToggleBtnWgt) ((BaseWidgetView) view.findViewById(R.id.tg_restriction_switch)).getWidgetView();
            emailSelector = (ButtonWidget) ((BaseWidgetView) view.findViewById(R.id.email_selector)).getWidgetView();
            // The phone selector is bound to the IVR view id.
            phoneSelector = (ButtonWidget) ((BaseWidgetView) view.findViewById(R.id.ivr_selector)).getWidgetView();
            smsSelector = (ButtonWidget) ((BaseWidgetView) view.findViewById(R.id.sms_selector)).getWidgetView();
            alertSelector = (ButtonWidget) ((BaseWidgetView) view.findViewById(R.id.alert_selector)).getWidgetView();
            vwAmountField = (ContainerWidget) ((BaseWidgetView) view.findViewById(R.id.edit_amount_container)).getWidgetView();

            // The first amount input serves as the max field and the second as the min field,
            // matching how editCardAmount and saveCardAmount use them.
            etMaxAllowedLimit = (DefaultInputWidget) ((BaseWidgetView) view.findViewById(R.id.et_edit_amount_one)).getWidgetView();
            etMinAllowedLimit = (DefaultInputWidget) ((BaseWidgetView) view.findViewById(R.id.et_edit_amount_two)).getWidgetView();
            lblAllowedLimitValue = (LabelWidget) ((BaseWidgetView) view.findViewById(R.id.tv_edit_amount_value)).getWidgetView();
            lblAllowedLimit = (LabelWidget) ((BaseWidgetView) view.findViewById(R.id.tv_edit_amount)).getWidgetView();
            btnEditAmount = (ButtonWidget) ((BaseWidgetView) view.findViewById(R.id.btn_edit_amount)).getWidgetView();
            btnAmountSave = (ButtonWidget) ((BaseWidgetView) view.findViewById(R.id.button_save)).getWidgetView();
            btnAmountCancel = (ButtonWidget) ((BaseWidgetView) view.findViewById(R.id.button_cancel)).getWidgetView();
            vwAdminRestricted = (ButtonWidget) ((BaseWidgetView) view.findViewById(R.id.admin_restriction)).getWidgetView();
            restrcitionsContainer = view.findViewById(R.id.restrictions_container);

            parentLayout = (BaseWidgetView) view.findViewById(R.id.restriction_container);
        }
    }

    /**
     * Implemented by the host and called with no arguments after each change. Any data it
     * validates has to come from its own reference, such as the list it gave the adapter.
     */
    public interface RestrictionsValidationCallback {
        void restrictionsValidation();
    }
}

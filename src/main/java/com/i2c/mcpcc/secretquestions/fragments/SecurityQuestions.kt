/*
 * Loads a card's secret questions and saved answers from SecretQuestionService whenever a card
 * loads, and turns the reply into form state. Decrypted answers and their questions go into
 * numbered widget shared data, every question goes into a cached selector data set, and the first
 * defLimit × 2 question or answer widgets are marked visible. The save button sends the form's
 * parameter values back through updateSecretQuestions and then shows a success dialog. When the
 * login setup flow is active, dismissing that dialog advances the flow. The title entry in the
 * module container's VC props switches to a set-new-questions message when no answers exist, and
 * back to the original entry after a save.
 */
package com.i2c.mcpcc.secretquestions.fragments

import android.content.DialogInterface.OnDismissListener
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.api.secretquestions.SecretQuestionService
import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.secretquestions.responses.SecretQuestionResponse
import com.i2c.mcpcc.utils.MCPMethods
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.databases.WidgetProperties.ViewControllerDao
import com.i2c.mobile.base.dialog.GenericInfoDialog
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.util.EncryptionUtils
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.SelectorInputWidget

class SecurityQuestions : DynamicFormFragment() {
    /**
     * The four view fields are bound in initialize, which runs from onActivityCreated; reading
     * them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var nrfContainer: BaseWidgetView
    private lateinit var fieldsContainerSQ: LinearLayout
    private lateinit var fieldsContainerCV: BaseWidgetView
    private lateinit var nrfSecretQuestions: BaseWidgetView
    /**
     * Captured once in initialize; changeTitleToSetQuestions(false) later overwrites its
     * propertyValue and puts it back into the VC props.
     */
    var originalTitleMsgDAO: ViewControllerDao? = null


    public override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so anything the base class reads from vc_id there
        // already holds this class's simple name.
        vc_id = SecurityQuestions::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Layout comes from viewResId, which getViewResId resolves to secret_questions_fragment.
        contentView = inflater.inflate(viewResId, container, false)
        return contentView
    }

    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
    }

    private fun initialize() {
        fieldsContainerSQ = contentView.findViewById(R.id.fieldsContainerSQ)
        nrfSecretQuestions = contentView.findViewById(R.id.nrfSecretQuestions)
        nrfContainer = contentView.findViewById(R.id.nrfContainer)
        fieldsContainerCV = contentView.findViewById(R.id.fieldsContainerCV)
        // The cast accepts null for a missing entry, but a value of another type would throw
        // ClassCastException.
        originalTitleMsgDAO = moduleContainerCallback.getUpdatedVCProps(vc_id)["vc_title_msg_id"] as ViewControllerDao?
    }

    override fun getVCID(): String {
        return vc_id
    }

    /**
     * The card argument is ignored; the fetch reads the current card from ServiceLocator, so every
     * card load starts a new request.
     */
    override fun onCardLoad(card: CardDao?) {
        fetchSecretQuestions()
    }

    private fun fetchSecretQuestions() {
        AppManager.getServiceManager().getService(SecretQuestionService::class.java)
                .getSecretQuestions(ServiceLocator.getInstance().getCurrentCard()?.cardReferenceNo, false).apply {
                    // The progress dialog opens before enqueue, and each success and error branch
                    // below hides it.
                    showProgressDialog()
                    enqueue(object : RetrofitCallback<ServerResponse<SecretQuestionResponse>>(activity) {
                        override fun onSuccess(secretQuestionResponseServerResponse: ServerResponse<SecretQuestionResponse>?) {
                            val secretQuestionResponse = secretQuestionResponseServerResponse?.responsePayload

                            // The form is built only when defLimit is non-empty, not "0" and
                            // numeric: "3" passes, while "", "0" or "abc" fall to the no-record
                            // view.
                            if (secretQuestionResponse != null && !BaseMethods.isNullOrEmptyString(secretQuestionResponse.defLimit)
                                    && !"0".equals(secretQuestionResponse.defLimit, ignoreCase = true)
                                    && Methods.isNumeric(secretQuestionResponse.defLimit)) {
                                //No answers saved yet: show the title for setting new questions
                                if (secretQuestionResponse.answersList.isNullOrEmpty()) {
                                    changeTitleToSetQuestions(true)
                                }
                                nrfSecretQuestions.visibility = View.GONE
                                // Rendering fills shared data and visibility flags in dynamicData
                                // before setManualDataFL runs. Listeners are attached afterwards,
                                // so their tag lookups see the filled form.
                                renderQuestionLayout(secretQuestionResponse)
                                setManualDataFL(fieldsContainerSQ)
                                initializeClickListener()
                                initMandatoryWidgets()

                                hideProgressDialog()
                                moduleContainerCallback?.let { BaseMethods.setViewFocus(it.leftButton) }
                            } else {
                                hideProgressDialog()
                                nrfSecretQuestions.visibility = View.VISIBLE
                            }
                        }

                        // Any error gets the same fallback as an unusable defLimit: progress
                        // hidden and the no-record view shown.
                        override fun onError(responseCode: ResponseCodes) {
                            super.onError(responseCode)
                            hideProgressDialog()
                            nrfSecretQuestions.visibility = View.VISIBLE
                        }
                    })
                }
    }

    /**
     * Must run before the form is laid out, because it only edits shared data, the cached selector
     * set and visibility flags that the layout step consumes.
     */
    private fun renderQuestionLayout(response: SecretQuestionResponse) {
        val questionMap = ArrayList<KeyValuePair>()
        nrfContainer.visibility = View.INVISIBLE
        fieldsContainerCV.visibility = View.VISIBLE
        // Numbering starts at 1 and advances only for kept answers. With three answers whose
        // second decrypts to nothing, the keys are secretAnswer1 and secretAnswer2, and the third
        // answer takes number 2.
        var secondWidgetCnt = 1
        val answers = response.answersList
        val questions = response.questionsList
        // Sharing saved answers and their questions with the form widgets
        if (answers != null && !answers.isEmpty()) {
            for (answerItem in answers) {
                var answer = EncryptionUtils.getInstance().decryptFieldUsingSessionKey(answerItem.answer)
                if (BaseMethods.isNullOrEmptyString(answer)) {
                    // A null or empty decryption becomes "", which fails the check below, so that
                    // answer is skipped.
                    answer = ""
                }
                if (!BaseMethods.isNullOrEmptyString(answer) && answerItem.question != null) {
                    if (!BaseMethods.isNullOrEmptyString(answerItem.question?.questionDesc)) {
                        //Adding secret answer.
                        baseModuleCallBack.addWidgetSharedData(
                                SECRET_ANSWER_LIST_PREFIX + secondWidgetCnt, answer)
                        //Adding secret question.
                        baseModuleCallBack.addWidgetSharedData(SECRET_QUESTION_LIST_PREFIX + secondWidgetCnt,
                                answerItem.question?.questionDesc)
                        ++secondWidgetCnt
                    }
                }
            }
        }

        if (questions != null && !questions.isEmpty()) {
            for (questionsItem in questions) {
                // Key is questionId and value is questionDesc; onDataSelectorSelected matches
                // selections against these keys.
                questionMap.add(KeyValuePair(questionsItem.questionId, questionsItem.questionDesc))
            }
            //Adding Question to selector widget data source.
            AppManager.getCacheManager().addSelectorDataSets(SECRET_QUESTION_SELECTOR_DATA_SOURCE, questionMap)
        }
        if (!BaseMethods.isNullOrEmptyString(response.defLimit)) {
            // Only called from fetchSecretQuestions after defLimit was checked to be non-empty,
            // not "0" and to pass Methods.isNumeric, so toInt is not expected to see a
            // non-numeric value here.
            val defLimit: Int = response.defLimit!!.toInt()
            var cntWidget = 0
            for ((key, widgetInfo) in dynamicData) {
                if (QUESTION_SELECTOR_WIDGET_ID.equals(widgetInfo[PropertyId.WIDGET_TYPE_ID.propertyId], ignoreCase = true) ||
                        ANSWER_INPUT_WIDGET_ID
                                .equals(widgetInfo[PropertyId.WIDGET_TYPE_ID.propertyId], ignoreCase = true)) {
                    // Selectors and answer inputs share one counter. With defLimit 3, the first
                    // six matching widgets in dynamicData's iteration order become visible; the
                    // rest keep their existing flag.
                    if (cntWidget < defLimit * 2) {
                        setViewVisible(widgetInfo)
                        ++cntWidget
                    }
                }
            }
        }
    }

    private fun setViewVisible(widgetInfo: MutableMap<String, String>) {
        // Only ever sets the flag to "1"; nothing in this class hides a widget again.
        widgetInfo[PropertyId.IS_VISIBLE.propertyId] = "1"
    }

    //Handling data selector value changes.
    override fun onDataSelectorSelected(newSelectedValue: KeyValuePair?, selectorWidgetIdentifier: SelectorInputWidget?) {
        super.onDataSelectorSelected(newSelectedValue, selectorWidgetIdentifier)
        // Read after the super call; the loop below treats this value as the choice being
        // replaced.
        val oldSelectedValue = selectorWidgetIdentifier?.selectedKeyValue
        val selectorDataSet = AppManager.getCacheManager().getSelectorDataSet(SECRET_QUESTION_SELECTOR_DATA_SOURCE)
        if (selectorDataSet != null && !selectorDataSet.isEmpty()) {
            for (keyValuePair in selectorDataSet) {
                // The new key is tested first, so when the old and new keys are equal the entry
                // stays selected.
                if (keyValuePair.key.equals(newSelectedValue?.key, ignoreCase = true)) { //Select case.
                    keyValuePair.selected = true
                } else if (keyValuePair.key.equals(if (oldSelectedValue == null) "" else oldSelectedValue.key, ignoreCase = true)) { //Unselect case.
                    keyValuePair.selected = false
                }
            }
        }
    }


    private fun initializeClickListener() {
        // Buttons are found by their widget tags "25" and "26"; if either is missing, no listener
        // is attached for it.
        val btnSave = dynamicFormLayout.findViewWithTag<BaseWidgetView>(BTN_SAVE_WIDGET_IDENTIFIER)
        val btnCancel = dynamicFormLayout.findViewWithTag<BaseWidgetView>(BTN_CANCEL_WIDGET_IDENTIFIER)
        if (btnSave != null) {
            (btnSave.widgetView as? ButtonWidget)?.setTouchListener { view -> addSecretQuestions(btnSave) }
        }

        btnCancel?.let {
            (btnCancel.widgetView as? ButtonWidget)?.setTouchListener { view ->
                if (Methods.isLoginSetupFlow()) {
                    Methods.logout(getActivity())
                } else {
                    onBackPressed()
                }

            }
        }
    }

    private fun addSecretQuestions(btnSave: BaseWidgetView?) {
        // The request body is whatever values the dynamic form currently holds.
        val requestParamsMap = parametersValues

        AppManager.getServiceManager().getService(SecretQuestionService::class.java)
                .updateSecretQuestions(ServiceLocator.getInstance().getCurrentCard()?.cardReferenceNo, false, requestParamsMap
                )
                .apply {
                    showProgressDialog()
                    enqueue(object : RetrofitCallback<ServerResponse<BaseModel>>(activity) {
                        override fun onSuccess(secretQuestionResponseServerResponse: ServerResponse<BaseModel>?) {
                            hideProgressDialog()
                            // Restores the original title, since saved answers now exist.
                            changeTitleToSetQuestions(false)
                            // context!! throws if the fragment is detached when the response
                            // arrives.
                            val securityQuestionsSuccessDialog = GenericInfoDialog(context!!,
                                    SUCCESS_DIALOG, this@SecurityQuestions)
                            (activity as BaseActivity).showBlurredDialog(securityQuestionsSuccessDialog)
                            securityQuestionsSuccessDialog.setOnDismissListener(OnDismissListener {

                                if (Methods.isLoginSetupFlow()) {
                                    val loginSetupFlags = ServiceLocator.getInstance().loginSetupFlags
                                    if (loginSetupFlags != null) {
                                        // The top setup flag is marked done and stored back before
                                        // the flow continues; with null flags, dismissal does
                                        // nothing.
                                        loginSetupFlags.markTopFlagDone()
                                        ServiceLocator.getInstance().loginSetupFlags = loginSetupFlags
                                        MCPMethods.continueLoginSetupFlow(activity, this@SecurityQuestions)
                                    }
                                }

                            })
                            (btnSave?.widgetView as? ButtonWidget)?.setButtonState(-1)
                        }

                        // On error only the progress dialog closes; the title and the button state
                        // are left as they were.
                        override fun onError(responseCode: ResponseCodes) {
                            super.onError(responseCode)
                            hideProgressDialog()
                        }
                    })
                }
    }

    private fun changeTitleToSetQuestions(setNew: Boolean) {
        val mVCMap = moduleContainerCallback.getUpdatedVCProps(vc_id)
        // true builds a fresh title entry from message 11396; false reuses the saved original
        // entry with message 10903.
        if (setNew) {
            val vDAO = ViewControllerDao()
            vDAO.valueType = KEY_VALUE
            vDAO.propertyValue = BaseMethods.getMessages(activity, "11396")
            mVCMap["vc_title_msg_id"] = vDAO

        } else {
            // If no original entry was captured, the map is left as it was, but navigation below
            // is still refreshed.
            if (originalTitleMsgDAO != null) {
                originalTitleMsgDAO?.propertyValue = BaseMethods.getMessages(activity, "10903")
                mVCMap["vc_title_msg_id"] = originalTitleMsgDAO
            }

        }
        // Pushes the edited VC props to the parent navigation and then refreshes the tab pager.
        moduleContainerCallback.updateParentNavigation(context, mVCMap, vc_id, true, true)
        moduleContainerCallback.updateNavigationTabPager()
    }

    override fun onLeftButtonClicked(): Boolean {
        // In login setup the left button logs out and returns true to mark the click as handled;
        // otherwise the base class decides.
        if (Methods.isLoginSetupFlow()) {
            Methods.logout(getActivity())
            return true
        } else
            return super.onLeftButtonClicked()
    }

    override fun onResume() {
        super.onResume()
        if (Methods.isLoginSetupFlow()) {
            // Delayed 100 ms on the main looper before hiding the bottom menu and fading edge;
            // setMenuVisibility repeats this when the page becomes visible.
            Handler(Looper.getMainLooper()).postDelayed({
                this@SecurityQuestions.controller().hideBottomMenu();

                controller().hideFadingEdge()
            }, 100)
        }
    }

    override fun getViewResId(): Int {
        return R.layout.secret_questions_fragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Only a page becoming visible during login setup hides the menu; hiding the page restores
        // nothing here.
        if (menuVisible) {
            if (Methods.isLoginSetupFlow()) {
                Handler(Looper.getMainLooper()).postDelayed({
                    this@SecurityQuestions.controller().hideBottomMenu();

                    controller().hideFadingEdge()
                }, 100)
            }
        }
    }

    /**
     * Widget type ids and button tags here must match the values in the dynamic form's widget
     * properties for the lookups above to find anything.
     */
    companion object {
        private const val SUCCESS_DIALOG = "SecurityQuestionsSuccessDialog"
        private const val QUESTION_SELECTOR_WIDGET_ID = "Data_Selector"
        private const val ANSWER_INPUT_WIDGET_ID = "Secret_Answer"
        private const val BTN_SAVE_WIDGET_IDENTIFIER = "25"
        private const val BTN_CANCEL_WIDGET_IDENTIFIER = "26"
        private const val SECRET_QUESTION_LIST_PREFIX = "secretQuestion"
        private const val SECRET_ANSWER_LIST_PREFIX = "secretAnswer"
        private const val SECRET_QUESTION_SELECTOR_DATA_SOURCE = "SecretQuestion1"
        private const val KEY_VALUE = "value"
    }
}

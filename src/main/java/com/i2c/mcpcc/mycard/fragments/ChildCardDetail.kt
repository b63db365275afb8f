/*
 * Shows one child card: the drawn card widget, its recent transactions, a bottom menu and an
 * optional link to full card details. onCreate takes the card from the module container's shared
 * object "CardDao". onActivityCreated binds views and listeners only when that card exists.
 * initialize then calls populateCardView, which draws the card, loads transactions, builds the
 * menu and updates the navigation bar, in that order. Transactions are cached in the session's map
 * keyed by card reference number, and populateTransaction always renders from that map. Choosing
 * another non-virtual card reruns populateCardView, and the details container fetches and decrypts
 * card data before opening the card summary module.
 */
package com.i2c.mcpcc.mycard.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.service.api.CardApiService
import com.i2c.mcpcc.config.keys.menu.CardMenuKeys
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.mycard.adapters.BottomOptionsAdapter
import com.i2c.mcpcc.mycard.adapters.RecentTransactionsAdapter
import com.i2c.mcpcc.mycard.dao.CardMenuButton
import com.i2c.mcpcc.mycard.dao.FetchCardDataDao
import com.i2c.mcpcc.mycard.dao.MiniStatementDao
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.databases.WidgetProperties.ViewControllerDao
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.util.EncryptionUtils
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.ContainerWidget
import java.util.concurrent.ConcurrentHashMap

/**
 * A simple [Fragment] subclass.
 */
class ChildCardDetail : MCPBaseFragment() {
    private var transactionContainer: ContainerWidget? = null
    private var viewAllBtn: ButtonWidget? = null
    private var currentCard: CardDao? = null
    private lateinit var recentTransactionsView: RecyclerView
    private var transactionsAdapter: RecentTransactionsAdapter? = null
    /**
     * Latest mini-statement payload from the network. It is null when the response had no payload
     * or the payload could not be cast to a List.
     */
    private var lastTransOfCurrentCard: List<MiniStatementDao?>? = null
    private lateinit var cardViewLyt: LinearLayout
    private lateinit var cardButtonView: RecyclerView
    private var cardButtonsAdapters: BottomOptionsAdapter? = null
    private var loadingWgt: BaseWidgetView? = null
    private var viewCardDetailContainer: ContainerWidget? = null
    private var nrfContainer: BaseWidgetView? = null
    private lateinit var scrollingContainer: LinearLayout
    /**
     * Working reference to a transaction map. initialize sets it to an empty map, and each
     * successful fetch replaces it with the session's map, or with a new map when the session has
     * none.
     */
    private var transactionsMap: MutableMap<String, List<MiniStatementDao?>?>? = null
    private lateinit var transTitleLyt: RelativeLayout
    /**
     * Appends one menu button with card type "V", tied to the current vc_id, to the given list. It
     * returns that same list object, so the caller's list and the result are one list.
     */
    private fun addMenuItem(
        menuButtonList: MutableList<CardMenuButton>,
        widgetId: String
    ): List<CardMenuButton> {
        val menuBtn = CardMenuButton()
        menuBtn.widgetId = widgetId
        menuBtn.cardType = "V"
        menuBtn.vcId = vc_id
        menuButtonList.add(menuBtn)
        return menuButtonList
    }

    /**
     * Attached to the details container. Every tap starts a new fetchCardData request.
     */
    var cardDetailClickListener: View.OnClickListener = View.OnClickListener { v: View? -> fetchCardData() }

    /**
     * Fetches the current card's data and opens the card summary with the decrypted
     * card number, expiry and CVV
     */
    private fun fetchCardData() {
        val cardService = ServiceLocator.getServiceManager().getService(CardApiService::class.java)
        val cardDataCall =
            cardService.fetchCardData(currentCard!!.cardReferenceNo)
        // The progress dialog is shown before the request is queued and is hidden on both the
        // failure and the success path.
        showProgressDialog()
        val cardDataCallback = object : RetrofitCallback<ServerResponse<FetchCardDataDao>?>(activity) {
            // Hides the progress dialog before the base class reports the failure, so the dialog
            // does not stay up on error.
            override fun showFailureError(responseCode: ResponseCodes) {
                hideProgressDialog()
                super.showFailureError(responseCode)
            }

            override fun onSuccess(cardDataReponse: ServerResponse<FetchCardDataDao>?) {
                hideProgressDialog()
                // A null response closes the dialog and opens nothing.
                if (cardDataReponse != null) {
                    val dashboardMenuItem =
                        DashboardMenuItem()
                    dashboardMenuItem.setTaskId("m_CardSummary")
                    val cardSummaryFrag =
                        BaseMethods.getFragmentForTaskId(this@ChildCardDetail.activity, dashboardMenuItem)
                    val encryptionUtil =
                        EncryptionUtils.getInstance()
                    // All three fields are decrypted up front. Whether each one is passed on
                    // depends on the card's view-detail flags below.
                    val cardNo = encryptionUtil.decryptField(cardDataReponse.getResponsePayload()?.encCardNo)
                    val expiry = encryptionUtil.decryptField(cardDataReponse.getResponsePayload()?.encExpiryDate)
                    val cvv = encryptionUtil.decryptField(cardDataReponse.getResponsePayload()?.encCvv)
                    // Only a ModuleContainer receives the shared data. Any other fragment returned
                    // for m_CardSummary is ignored, and nothing is opened.
                    if (cardSummaryFrag is ModuleContainer) {
                        val addPmntModuleContainer = cardSummaryFrag
                        // Each field is shared only when its show flag equals "Y", ignoring case.
                        // For example, showCvv "y" passes the CVV, while "N" or null stores null
                        // under card_cvv. Without a view-detail map, none of the three keys and no
                        // current_card entry are set.
                        if (currentCard!!.cardViewDetailMap != null) {
                            addPmntModuleContainer.addWidgetSharedData(
                                "card_cvv",
                                if ("Y".equals(
                                        currentCard!!.cardViewDetailMap?.showCvv,
                                        true
                                    )) cvv else null
                            )
                            addPmntModuleContainer.addWidgetSharedData(
                                "card_expiry",
                                if ("Y".equals(
                                        currentCard!!.cardViewDetailMap?.showExpiry,
                                        true
                                    )) expiry else null
                            )
                            addPmntModuleContainer.addWidgetSharedData(
                                "card_cardNo",
                                if ("Y".equals(
                                        currentCard!!.cardViewDetailMap?.showCard,
                                        true
                                    )) cardNo else null
                            )
                            addPmntModuleContainer.addSharedDataObj("current_card", currentCard)
                        }
                        // These two entries are set whenever a module container is returned,
                        // whether or not the view-detail map exists.
                        addPmntModuleContainer.addWidgetSharedData("is_from_mycards", "Y")
                        addPmntModuleContainer.addSharedDataObj("selectedCard", currentCard)
                        addFragmentOnTopWithFadeAnimation(cardSummaryFrag)
                    }
                }
            }
        }
        // Tags the request with the card's reference number before it is queued.
        cardDataCallback.setTag(currentCard!!.cardReferenceNo)
        cardDataCall.enqueue(cardDataCallback)
    }

    /**
     * Fetches the current card's last transactions
     */
    private fun fetchCurrentCardLastTransactions() {
        val currentCardReferenceNo: CharSequence? = currentCard!!.cardReferenceNo
        // With no reference number, no request is made and the transaction section is rendered
        // from the session cache, which falls back to the no-record view.
        if (currentCardReferenceNo.isNullOrEmpty()) {
            populateTransaction()
            return
        }
        // Transactions already cached for this card
        if (ServiceLocator.getSession().getTransactionsMap() != null &&
            AppSession.getInstance().getTransactionsMap()[currentCard!!.cardReferenceNo] != null
        ) {
            populateTransaction()
            return
        }
        val profileService = ServiceLocator.getServiceManager().getService(CardApiService::class.java)
        // Hides the scrolling content and shows the loading widget while the request runs. Both
        // the error and the success path undo this before rendering.
        scrollingContainer.setVisibility(View.GONE)
        if (loadingWgt != null) {
            loadingWgt!!.setVisibility(View.VISIBLE)
        }
        val miniStmtCall =
            profileService.fetchMiniStatement(currentCard!!.cardReferenceNo)
        val miniStmtCallback = object :
            RetrofitCallback<ServerResponse<MutableList<MiniStatementDao?>?>>(activity) {
            // On error the cache is left as it was. populateTransaction then shows whatever is
            // already stored for the card, or the no-record view.
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                scrollingContainer.setVisibility(View.VISIBLE)
                if (loadingWgt != null) {
                    loadingWgt!!.setVisibility(View.GONE)
                }
                populateTransaction()
            }

            override fun onSuccess(miniStatementServerResponse: ServerResponse<MutableList<MiniStatementDao?>?>) {
                scrollingContainer.setVisibility(View.VISIBLE)
                if (loadingWgt != null) {
                    loadingWgt!!.setVisibility(View.GONE)
                }
                if (miniStatementServerResponse.getResponsePayload() != null) {
                    // The safe cast turns a payload that is not a List into null, which is then
                    // handled like a missing payload.
                    lastTransOfCurrentCard =
                        miniStatementServerResponse.getResponsePayload() as? List<MiniStatementDao?>
                } else {
                    lastTransOfCurrentCard = null
                }
                // Starts from the session map, or from a new empty map, so the let block below
                // always runs.
                transactionsMap = AppSession.getInstance().getTransactionsMap() ?: HashMap()
                transactionsMap?.let {
                    // A first fetch starts the cache, so its answer is shown too.
                    if (lastTransOfCurrentCard != null) {
                        // Uses the tag the request carries. When it matches the current card, the
                        // list is stored under the current card's number; when it differs, the
                        // list is stored under the tag instead.
                        val cardReferenceNo = tag
                        if (cardReferenceNo.equals(currentCard!!.cardReferenceNo, ignoreCase = true)) {
                            it[currentCard!!.cardReferenceNo!!] = lastTransOfCurrentCard
                        } else {
                            it[cardReferenceNo] = lastTransOfCurrentCard
                        }
                        // The map is written back to the session only when a list arrived. A null
                        // payload leaves the cache unchanged, and the card then renders as having
                        // no records.
                        ServiceLocator.getSession().setTransactionsMap(transactionsMap)
                    }
                }

                populateTransaction()
            }
        }
        // Marks the request with the reference number it was made for, so the response can be
        // filed under that number.
        miniStmtCallback.setTag(currentCard!!.cardReferenceNo)
        miniStmtCall.enqueue(miniStmtCallback)
    }

    /**
     * Opens the full transaction history for whichever card is current at the moment of the tap.
     */
    private val viewAllBtnListener =
        IWidgetTouchListener { v: View? ->
            addFragmentOnTop(
                Methods.getFragmentForTask(
                    "m_TransHistory", currentCard
                )
            )
        }

    /**
     * Initialize views and necessary variables
     */
    private fun initialize() {
        // Widgets are wrapped in BaseWidgetView and unwrapped with safe casts. A missing or
        // differently typed view leaves the field null, and later code skips it through its null
        // checks.
        viewAllBtn = (contentView
            .findViewById<View>(R.id.myCardsViewAllBtn) as? BaseWidgetView)?.widgetView as? ButtonWidget
        recentTransactionsView = contentView
            .findViewById(R.id.transactionsRecycleView)
        transTitleLyt = contentView
            .findViewById(R.id.transTitleLyt)
        nrfContainer = contentView.findViewById(R.id.nrfContainer)
        transactionContainer = (contentView
            .findViewById<View>(R.id.transactionContainer) as? BaseWidgetView)?.widgetView as? ContainerWidget
        loadingWgt = contentView.findViewById(R.id.loadingWgt)
        cardButtonView = contentView
            .findViewById(R.id.bottomOptionsContainer)
        // Resets the working map. The cached lists are kept in the session, not in this field.
        transactionsMap = HashMap()
        scrollingContainer = contentView
            .findViewById(R.id.scrollingContainer)
        cardViewLyt = contentView.findViewById(R.id.cardBg)
        // The loading widget starts hidden and is shown only while a mini-statement request is
        // running.
        if (loadingWgt != null) {
            loadingWgt!!.setVisibility(View.GONE)
        }
        viewCardDetailContainer = (contentView
            .findViewById<View>(R.id.viewCardDetailContainer) as? BaseWidgetView)?.widgetView as? ContainerWidget
        val dividerItemDecoration: DividerItemDecoration =
            object : DividerItemDecoration(context!!, VERTICAL) {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // No divider after the last item
                    val position = parent.getChildAdapterPosition(view)
                    // Gives the last item an empty offset rect. For example, with three
                    // transactions only positions 0 and 1 get divider spacing.
                    if (position == parent.adapter!!.itemCount - 1) {
                        outRect.setEmpty()
                    } else {
                        super.getItemOffsets(outRect, view, parent, state)
                    }
                }
            }
        // The same horizontal value (16) and vertical value (25) are passed through the width and
        // height adjustments, giving symmetric padding around the button grid.
        cardButtonView.setPadding(
            BaseMethods.widthAdjustment(
                "16", context
            ), BaseMethods.heightAdjustment(
                "25", context
            ), BaseMethods.widthAdjustment(
                "16", context
            ), BaseMethods.heightAdjustment(
                "25", context
            )
        )
        val verticalDivider = ContextCompat.getDrawable(
            context!!,
            R.drawable.dotted_seperator
        )
        // Uses the dotted separator drawable for the divider. The non-null assertion fails if the
        // resource cannot be loaded.
        dividerItemDecoration.setDrawable(verticalDivider!!)
        recentTransactionsView.addItemDecoration(dividerItemDecoration)
        val linearLayoutManager = LinearLayoutManager(activity)
        recentTransactionsView.setLayoutManager(linearLayoutManager)
        // The transaction container starts hidden until populateTransaction chooses between it and
        // the no-record view.
        if (transactionContainer != null) {
            transactionContainer!!.setVisibility(View.GONE)
        }
        // Runs after every view above is bound, because it draws the card and touches the
        // transaction and button views.
        populateCardView()
    }

    /**
     * Initialize bottom menu buttons
     */
    private fun initializeCardButtons() {
        val cardMenuItems: MutableList<CardMenuButton> = ArrayList()
        val purseAccountList = currentCard!!.purseAccountList
        // The menu is built only for cards with at least one purse account. Otherwise the grid
        // loses its adapter and child views.
        if (purseAccountList != null && !purseAccountList.isEmpty()) {
            // Only one button is added to an empty list, so menuItems has exactly one entry at
            // this point.
            val menuItems =
                addMenuItem(cardMenuItems, CardMenuKeys.getWidgetId("V"))
            if (!menuItems.isEmpty()) {
                cardButtonsAdapters = BottomOptionsAdapter(
                    activity, menuItems, this,
                    appWidgetsProperties, currentCard, moduleContainerCallback
                )
                // Uses a two-column grid. View type 0 takes the full row (span 2) and view type 1
                // takes half a row (span 1).
                val gridLayoutManager = GridLayoutManager(activity, 2)
                gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val cardButtonsAdapters = cardButtonsAdapters
                        if (cardButtonsAdapters != null) {
                            val type = cardButtonsAdapters.getItemViewType(position)
                            if (type == 0) {
                                return 2
                            } else if (type == 1) {
                                return 1
                            }
                        }
                        return -1
                    }
                })
                cardButtonView.setLayoutManager(gridLayoutManager)
                cardButtonView.setAdapter(cardButtonsAdapters)
            }
        } else {
            cardButtonView.setAdapter(null)
            cardButtonView.removeAllViewsInLayout()
            cardMenuItems.clear()
        }
    }

    /**
     * Prepare view card widget with card data
     */
    private fun populateCardView() {
        // Clears the previous card drawing, so switching cards does not stack widgets.
        cardViewLyt.removeAllViewsInLayout()
        val cardHashMap = ConcurrentHashMap<String, String>()
        // Card fields go into a string map that the VC widget binds to. The masked number falls
        // back to an empty string because ConcurrentHashMap rejects null values.
        CardViewHelper().fillCardData(currentCard, cardHashMap, true)
        cardHashMap["card.maskedCardNo"] = currentCard!!.maskedCardNo ?: ""
        CardVCUtil.drawWidget(
            cardViewLyt,
            R.layout.vc_widget_card_picker, cardHashMap,
            this,
            "CardPickerView"
        )
        // Transactions and the menu are built after the card is drawn. The navigation bar is
        // updated last, for the same card.
        fetchCurrentCardLastTransactions()
        initializeCardButtons()
        // showViewCardDetail "Y" (any case) shows the details container. Any other value,
        // including null, hides it.
        if ("Y".equals(
                currentCard!!.showViewCardDetail,
                true
            )
        ) {
            if (viewCardDetailContainer != null) {
                viewCardDetailContainer!!.setVisibility(View.VISIBLE)
            }
        } else {
            if (viewCardDetailContainer != null) {
                viewCardDetailContainer!!.setVisibility(View.GONE)
            }
        }
        updateVcNavigationBar()
    }

    /**
     * Virtual cards (type "v", any case) open their transaction history after a 50 ms delay on the
     * main thread and leave currentCard unchanged. Any other selection becomes the current card
     * and redraws the whole screen. A null card is stored but triggers no redraw.
     */
    override fun onCardSelected(cardDao: CardDao?) {
        super.onCardSelected(cardDao)
        if ("v".equals(cardDao?.type, ignoreCase = true)) {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    addFragmentOnTop(
                        Methods.getFragmentForTask(
                            "m_TransHistory",
                            cardDao
                        )
                    )
                }, 50
            )
        } else {
            currentCard = cardDao
            if (cardDao != null) {
                populateCardView()
            }
        }
    }

    private fun setupListener() {
        cardViewLyt.setOnClickListener { view ->
            val card = currentCard!!
            // Opens the card picker with the current card, the "showAllSupCardsAndAttachPurses"
            // mode and the card's link type.
            openCardPicker(
                card,
                null, "showAllSupCardsAndAttachPurses", card.cardLinkType
            )
            // Briefly disable the card to prevent repeated taps
            view.setEnabled(false)
            val handler = Handler(Looper.getMainLooper())
            // The card becomes tappable again after 200 ms.
            handler.postDelayed({ view.setEnabled(true) }, 200)
        }
        if (viewAllBtn != null) {
            viewAllBtn!!.setTouchListener(viewAllBtnListener)
        }
        if (viewCardDetailContainer != null) {
            viewCardDetailContainer!!.setOnClickListener(cardDetailClickListener)
        }
    }

    /**
     * Updates the navigation bar title and the masked card number
     */
    private fun updateVcNavigationBar() {
        // The left button shows the masked number of the card that Methods.getLinkedCard returns
        // for "p". This is not necessarily the current card's own number.
        val data = Methods.getLinkedCard(currentCard, "p")
        vc_id = ChildCardDetail::class.java.getSimpleName()
        val vcPropsList =
            moduleContainerCallback?.getUpdatedVCProps(vc_id)
        // Updates the existing left-button property in place, or creates one for this VC and task
        // when none exists. With no callback, vcPropsList is null and nothing is stored.
        val leftButtonWgtDao = vcPropsList?.get("upr_lft_btn_msg_id")
        if (leftButtonWgtDao != null) {
            leftButtonWgtDao.valueType = "value"
            leftButtonWgtDao.propertyValue = data
                .maskedCardNo
            vcPropsList?.put("upr_lft_btn_msg_id", leftButtonWgtDao)
        } else {
            val leftButtonWgt = ViewControllerDao()
            leftButtonWgt.valueType = "value"
            leftButtonWgt.propertyId = "upr_lft_btn_msg_id"
            leftButtonWgt.propertyValue = data.maskedCardNo
            leftButtonWgt.vcId = vc_id
            leftButtonWgt.taskId = "m_ChildCardDetail"
            vcPropsList?.put("upr_lft_btn_msg_id", leftButtonWgt)
        }
        // The title is changed only when its property already exists, and only for link types B, D
        // and S, each mapped to its own message text. Any other link type keeps the previous
        // title.
        val uprMidBtnMsgWgtDao = vcPropsList?.get("vc_title_msg_id")
        if (uprMidBtnMsgWgtDao != null) {
            uprMidBtnMsgWgtDao.valueType = "value"
            if ("B".equals(currentCard!!.cardLinkType, ignoreCase = true)) {
                uprMidBtnMsgWgtDao.propertyValue = RoomDataBaseUtil.getMessageText("10345")
            } else if ("D".equals(currentCard!!.cardLinkType, ignoreCase = true)) {
                uprMidBtnMsgWgtDao.propertyValue = RoomDataBaseUtil.getMessageText("10346")
            } else if ("S".equals(currentCard!!.cardLinkType, ignoreCase = true)) {
                uprMidBtnMsgWgtDao.propertyValue = RoomDataBaseUtil.getMessageText("10344")
            }
            vcPropsList?.put("vc_title_msg_id", uprMidBtnMsgWgtDao)
        }
        // Pushes the updated properties to the parent navigation. Nothing is pushed when there is
        // no module container callback.
        if (moduleContainerCallback != null) {
            moduleContainerCallback!!.updateParentNavigation(
                context,
                vcPropsList,
                vc_id,
                true,
                true
            )
        }
    }

    /**
     * Without a card from onCreate, no views are bound and no listener is set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (currentCard != null) {
            initialize()
            setupListener()
        }
    }

    /**
     * Reads the card from the module container before super.onCreate runs. A missing entry or a
     * value that is not a CardDao leaves currentCard null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = ChildCardDetail::class.java.getSimpleName()
        val addPmntModuleContainer = moduleContainerCallback
        val fragmentArgument = addPmntModuleContainer?.getSharedObjData("CardDao")
        currentCard = fragmentArgument as? CardDao
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.fragment_child_card_detail, container, false)
        return contentView
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the controller's fading edge each time the fragment resumes.
        controller().showFadingEdge()
    }

    /**
     * Renders from the session cache, not from lastTransOfCurrentCard. A null or empty list for
     * the current card hides the title and the list and shows the no-record view; any entries show
     * the list instead. The adapter is created once and then reused through updateDataSet, which
     * also receives null or empty lists.
     */
    fun populateTransaction() {
        val transactionsMap = ServiceLocator.getSession().getTransactionsMap()
        var transactions: List<MiniStatementDao?>?
        transactions = transactionsMap?.get(currentCard!!.cardReferenceNo)
        if (transactions == null || transactions.isEmpty()) {
            transTitleLyt.setVisibility(View.GONE)
            if (transactionContainer != null) {
                transactionContainer!!.setVisibility(View.GONE)
            }
            // transaction view for no record case
            if (nrfContainer != null) {
                nrfContainer!!.setVisibility(View.VISIBLE)
            }
        } else {
            transTitleLyt.setVisibility(View.VISIBLE)
            if (transactionContainer != null) {
                transactionContainer!!.setVisibility(View.VISIBLE)
            }
            // transaction view for no record case
            if (nrfContainer != null) {
                nrfContainer!!.setVisibility(View.GONE)
            }
        }
        // The local copy lets the nullable field be smart-cast. A new adapter is stored in the
        // field so later calls only swap the data.
        val transactionsAdapter = transactionsAdapter
        if (transactionsAdapter != null) {
            transactionsAdapter.updateDataSet(transactions)
        } else {
            val newAdapter = RecentTransactionsAdapter(
                activity,
                appWidgetsProperties,
                transactions,
                currentCard
            )
            this.transactionsAdapter = newAdapter
            recentTransactionsView.setAdapter(newAdapter)
        }
    }

    override fun onDestroyView() {
        // Defers to the base class only. No views are cleared and no pending requests are touched
        // here.
        super.onDestroyView()
    }
}

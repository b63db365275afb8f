/*
 * Shows a summary screen for the user's cards: a swipeable pager of cards, and below it either a
 * debit panel (balance, last credit and debit, masked card details) or a credit panel (cash-back
 * or reward pages in a slider with tabs, plus shortcut buttons). onActivityCreated runs
 * handleView, which binds the views, builds the card adapter, picks the current card and then lets
 * setView fill the panel; each later page change picks the panel again through
 * handlingCardSummaryPageScroll. Network calls fetch the last posted debit, cash-back attributes,
 * decrypted card details and a card-info PDF, and each one updates widgets in its callback. The
 * selected card is kept in a companion field shared by every instance, and the callbacks read it
 * when the response arrives. The download menu's state is kept in downloadVisible so that onResume
 * can restore it.
 */
package com.i2c.mcpcc.cardsummary.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.i2c.mcpcc.accountactivity.response.transactionHistory.TransactionHistoryResponse
import com.i2c.mcpcc.cardsummary.adapters.BottomOptionsAdapter
import com.i2c.mcpcc.cardsummary.adapters.CardAdapter
import com.i2c.mcpcc.cardsummary.dialogbox.CashBackSummaryDialog
import com.i2c.mcpcc.cardsummary.model.CashBackAttributes
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.mycard.dao.CardMenuButton
import com.i2c.mcpcc.mycard.dao.FetchCardDataDao
import com.i2c.mcpcc.service.api.CardApiService
import com.i2c.mcpcc.utils.MCPMethods
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.customview.ViewPagerWrapContent
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.enums.MultiStateActionType
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.listener.MultiStateWidgetClickListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.model.FiltersContainerCallback
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.util.EncryptionUtils
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.ContainerWidget
import com.i2c.mobile.base.widget.LabelWidget
import com.i2c.mobile.base.widget.LoadingWidget
import com.i2c.mobile.base.widget.PagerIndicatorWidget
import com.i2c.mobile.base.widget.SliderWidget
import com.i2c.mobile.base.widget.TabsWidget
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also implements FiltersContainerCallback with empty members. It passes itself into CardAdapter,
 * BottomOptionsAdapter and the slider adapter. The debit and credit panels live in one layout, and
 * only one container is visible at a time.
 */
class CardSummary : MCPBaseFragment(), FiltersContainerCallback {

    /**
     * Hidden while the last-debit request runs and shown again when it ends, or when a panel is
     * displayed. loadView sets it, so it must run before any of those paths.
     */
    lateinit var nestedScrollView: NestedScrollView

    private var vpTabsView: TabsWidget? = null
    private lateinit var bottomCreditContainer: RecyclerView
    private lateinit var debitCardInfoContainer: LinearLayout
    private lateinit var creditCardInfoContainer: LinearLayout
    private var cardAdapter: CardAdapter? = null
    private var cardViewPager: ViewPagerWrapContent? = null
    private var balance: LabelWidget? = null
    private var balanceContainer: ContainerWidget? = null
    private var lastDebit: LabelWidget? = null
    private var dotsIndicator: BaseWidgetView? = null
    private var loadingWgt: BaseWidgetView? = null
    private var sliderWidget: SliderWidget? = null
    private var primaryCards: List<CardDao>? = null
    private var menuShortcuts: MutableList<CardMenuButton>? = null
    /**
     * These three come from the "card_cardNo", "card_cvv" and "card_expiry" shared data in
     * loadView, or from the decrypted fetchCardData response. setCardAdapter copies any non-null
     * value onto currentCard.
     */
    private var cardNo: String? = null
    private var cardCvv: String? = null
    private var cardExpiryDate: String? = null
    /**
     * Holds whatever the helper's show or hide call returned the last time the Download menu was
     * toggled. onResume uses it to put the Download button back.
     */
    private var downloadVisible = false
    /**
     * Set once fetchCardData succeeds, so the button and the masked labels don't fire the request
     * again. It is reset to false on every page change, so each card can fetch its own details.
     */
    private var dataAlreadyFetched = false
    /**
     * Becomes true only when a cash-back response carries a non-empty promotion type. After that,
     * page changes to credit cards show the panel without a new request, and they reuse the
     * promType from that first response.
     */
    private var isCashBackAttributeFetched = false
    private var orderPlasticCardButton: BaseWidgetView? = null
    private var fetchCardDatBtn: ButtonWidget? = null
    private var lblCardNo: LabelWidget? = null
    private var lblAccountNo: LabelWidget? = null
    private var expiry: LabelWidget? = null
    private var cvv: LabelWidget? = null
    private lateinit var lytCardNo: LinearLayout
    private lateinit var lytExpiry: LinearLayout
    private lateinit var lytCvv: LinearLayout
    /**
     * The card handed over as "selectedCard" is appended here. When the screen comes from My
     * Cards, this list, not the cached primary cards, backs the pager.
     */
    private val cardSelectedFromMyCards: MutableList<CardDao> = mutableListOf()
    /**
     * A value equal to defPromType ("C", case-insensitive) keeps the cash-back page and its info
     * icon. Any other value keeps the reward page instead. setSliderWidgetProps reads it.
     */
    private var promType: String? = "C"

    /**
     * Decrypts the card number of the shared current card and copies it to the clipboard. The
     * listener is attached only when isToShowViewCardDetails holds in loadView.
     */
    private val copyCardNumberListener: IWidgetTouchListener = IWidgetTouchListener {
        val encryptionUtils = EncryptionUtils.getInstance()
        MCPMethods.copyToClipBoard(
            encryptionUtils.decryptField(currentCard?.cardNo),
            getActivity(),
            "m_CardSummary"
        )
    }

    /**
     * Button path into fetchCardData. Passing null makes the success handler reveal all three
     * detail labels instead of a single one.
     */
    private val cardDataBtnListener: IWidgetTouchListener = IWidgetTouchListener {
        if (!dataAlreadyFetched) {
            fetchCardData(null)
        }
    }

    private val defFileName = "virtualCardDetail.pdf"
    private val headerContent = "content-disposition"
    private val headerContentType = "content-type"
    private val typePDF = "application/pdf"
    private val defPromType = "C"
    /**
     * Written into a label's toggle properties by enableDisableMasking. Note that enableMask and
     * typeClick hold the same value, and so do disableMask and typeTouchHold.
     */
    private val disableMask = "00200"
    private val enableMask = "00100"
    private val typeClick = "00100"
    private val typeTouchHold = "00200"
    /**
     * Shown in the debit panel when no real value was shared, with masking turned off. A tap on
     * such a label then requests the real data through fetchCardData.
     */
    private val defCVV = "123"
    private val defExpiry = "12 345"
    private val defCard = "1234 5678 9101 2345"

    /**
     * The order matters: loadView binds the views that setCardAdapter and setView use, and
     * setCardAdapter chooses currentCard before setView fills the panel for it.
     */
    private fun handleView() {
        loadView()
        setCardAdapter()
        cardViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                handlingCardSummaryPageScroll(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        setView()

        // With a single card, or none, the pager is taken out of accessibility because there is
        // nothing to swipe between.
        if (cardAdapter != null && cardAdapter?.count!! < 2) {
            cardViewPager?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    /**
     * Runs for every page the user lands on. It refreshes the shared current card and shows the
     * debit or credit panel for it. The debit panel needs a network call only when the card has no
     * cached last debit and the failure map doesn't rule that out.
     */
    private fun handlingCardSummaryPageScroll(position: Int) {
        dataAlreadyFetched = false
        // Hides the Download menu for the new card; the debit panel or a later fetch may show it
        // again.
        downloadVisible = CardSummaryHelper().hideDownloadMenu(moduleContainerCallback)

        if (cardAdapter?.getItem(position) != null) {
            // The page position indexes the list the adapter was built from.
            currentCard = cardAdapter?.getItem(position)
        }
        if (currentCard == null) return
        if (currentCard!!.isDebit) {
            displayDebitCardContainer(currentCard!!)
            // First branch: no cached debit and no failure has been recorded yet (the map is null
            // or empty), so the call is made. onLastDebitError adds entries to that map, so after
            // one failure the next two branches decide instead.
            if (BaseMethods.isNullOrEmptyString(currentCard!!.lastDebitPosted) && (ServiceLocator.getMCPCacheManager()
                    .cardSummaryReferences.isNullOrEmpty())
            ) {
                fetchLastDebitPosted(currentCard!!)
            } else if (BaseMethods.isNullOrEmptyString(currentCard!!.lastDebitPosted) && !CardSummaryHelper().hasCurrentCardEntry()) {
                fetchLastDebitPosted(currentCard!!)
            } else if (BaseMethods.isNullOrEmptyString(currentCard!!.lastDebitPosted) && CardSummaryHelper().hasCurrentCardEntry()) {
                lastDebit?.setAmountText(
                    currentCard?.currencyCode,
                    currentCard?.currencySymbol, "0.00"
                )
            } else {
                // A cached value exists, so the loader from any earlier request is cleared and the
                // cached amount is shown as it stands.
                loadingWgt?.visibility = View.GONE
                nestedScrollView.visibility = View.VISIBLE
                lastDebit?.setAmountText(
                    currentCard?.currencyCode,
                    currentCard?.currencySymbol, currentCard?.lastDebitPosted
                )
            }
        } else if (currentCard!!.isCredit) {
            // The attributes are fetched once per screen. Later credit pages reuse the promType
            // that was stored on that first success.
            if (isCashBackAttributeFetched){
                displayCreditCardContainer(currentCard!!)
            }else{
                fetchCashbackAttributes(currentCard!!)
            }

        }
    }

    /**
     * Called once from handleView. Unlike the page handler, it always requests the last debit when
     * the card has none cached, and it always requests cash-back attributes for a credit card.
     */
    private fun setView() {
        if (currentCard == null) return
        // The order-plastic button is shown only for a card whose isVirtualCard is "Y" when the
        // "ShwOrdrPlasticCard" config value is "2". In every other case it is hidden.
        if ("Y".equals(currentCard?.isVirtualCard, true)
            && "2".equals(
                Methods.getConfigValue(
                    activity,
                    "ShwOrdrPlasticCard"
                ), true
            )
        ) {
            orderPlasticCardButton?.visibility = View.VISIBLE
        } else {
            orderPlasticCardButton?.visibility = View.GONE
        }
        if (currentCard!!.isDebit) {
            displayDebitCardContainer(currentCard!!)

            if (BaseMethods.isNullOrEmptyString(currentCard?.lastDebitPosted)) {
                fetchLastDebitPosted(currentCard!!)
            } else {
                lastDebit?.setAmountText(
                    currentCard?.currencyCode,
                    currentCard?.currencySymbol, currentCard?.lastDebitPosted
                )
            }
        } else if (currentCard!!.isCredit) {
            fetchCashbackAttributes(currentCard!!)
        }

    }

    /**
     * Builds the credit panel's two-column shortcut grid from initializeCreditMenuShortcuts. It
     * passes the shared currentCard to the adapter, not the card the panel was built for.
     */
    private fun setBottomCreditOptionsContainer() {
        bottomCreditContainer.isNestedScrollingEnabled = false
        initializeCreditMenuShortcuts()
        val bottomOptionsAdapter = BottomOptionsAdapter(
            activity, menuShortcuts,
            this, appWidgetsProperties, currentCard, moduleContainerCallback
        )
        val layoutManager = GridLayoutManager(activity, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // An odd last option takes the full row
            override fun getSpanSize(position: Int): Int {
                val count = bottomOptionsAdapter.itemCount
                // Example: with 5 options, position 4 gets span 2 and positions 0–3 get 1. With 4
                // options, every position gets 1.
                return if (count % 2 != 0 && position == count - 1) 2 else 1
            }
        }
        bottomCreditContainer.layoutManager = layoutManager
        bottomCreditContainer.adapter = bottomOptionsAdapter
    }

    /**
     * Chooses the list behind the pager, chooses currentCard and moves the pager to it. It then
     * copies any card details that loadView pulled from shared data onto that card.
     */
    private fun setCardAdapter() {
        primaryCards = ServiceLocator.getMCPCacheManager().primaryCards
        val isFromMyCards = moduleContainerCallback?.getSharedObjData("selectedCard")
        if (isFromMyCards is CardDao) {
            cardSelectedFromMyCards.add(isFromMyCards)
        }
        // When "is_from_mycards" is "Y", the pager shows only the card passed in from My Cards.
        // Otherwise it shows the cached primary cards.
        cardAdapter = if ("Y".equals(
                moduleContainerCallback?.getWidgetSharedData("is_from_mycards"),
                true
            )
        ) {
            CardAdapter(activity, cardSelectedFromMyCards, appWidgetsProperties, this)
        } else {
            CardAdapter(activity, primaryCards, appWidgetsProperties, this)
        }
        cardViewPager?.adapter = cardAdapter
        setCardViewPagerProperties()
        // Read from the cache a second time after the adapter is set. The adapter keeps the list
        // it was given.
        primaryCards = ServiceLocator.getMCPCacheManager().primaryCards
        (dotsIndicator?.widgetView as PagerIndicatorWidget).pageIndicator.setViewPager(cardViewPager, 0)
        // One card or none needs no page dots, so the indicator is hidden.
        if (cardViewPager?.adapter?.count != null &&
            cardViewPager?.adapter?.count!! <= 1
        ) {
            dotsIndicator?.visibility = View.GONE
        }
        // A shared "selectedCard" wins. Without one, the card on the pager's current page is used,
        // which is page 0 on the first pass.
        currentCard = if (moduleContainerCallback?.getSharedObjData("selectedCard") != null &&
            moduleContainerCallback?.getSharedObjData("selectedCard") is CardDao
        ) {
            moduleContainerCallback?.getSharedObjData("selectedCard") as? CardDao
        } else {
            cardViewPager?.currentItem?.let { cardAdapter?.getItem(it) }
        }
        // The pager shows the card the screen works on.
        (0 until (cardAdapter?.count ?: 0)).firstOrNull { cardAdapter?.getItem(it) == currentCard }
            ?.let { cardViewPager?.currentItem = it }
        //Passing ExpiryDate, CVV and CardNo value to currentCard Object
        cardExpiryDate?.let { currentCard?.expiryDate = it }
        // These run after currentCard is chosen, so the values from My Cards land on the card that
        // is shown.
        cardCvv?.let { currentCard?.cvv = it }
        cardNo?.let { currentCard?.cardNo = it }
    }

    /**
     * clipToPadding false lets neighbouring pages draw in the padding. A −35dp page margin pulls
     * pages closer; at density 2.0 it becomes −70 px.
     */
    private fun setCardViewPagerProperties() {
        cardViewPager?.clipToPadding = false
        cardViewPager?.pageMargin =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                -35F,
                resources.displayMetrics
            ).toInt()
    }

    /**
     * Binds the shared views and decides which card-detail controls appear. The "is_from_mycards"
     * flag and the card_cvv, card_expiry and card_cardNo shared values are copied into fields
     * here, before setCardAdapter reads them.
     */
    private fun loadView() {
        downloadVisible = CardSummaryHelper().hideDownloadMenu(moduleContainerCallback)
        debitCardInfoContainer = contentView.findViewById(R.id.debitCardInfoContainer)
        creditCardInfoContainer = contentView.findViewById(R.id.creditCardInfoContainer)
        val copyBtnContainer = contentView.findViewById<BaseWidgetView>(R.id.copyBtnContainer)
        loadingWgt = contentView.findViewById(R.id.loadingWgt)
        nestedScrollView = contentView.findViewById(R.id.nestedScrollView)

        // The layout node is a BaseWidgetView. The button is its inner widget, and it stays null
        // when either cast fails.
        fetchCardDatBtn = contentView.findViewById<View>(R.id.fetchCardDatBtn)?.let {
            (it as? BaseWidgetView)?.widgetView as? ButtonWidget
        }
        cardViewPager = contentView.findViewById(R.id.cardBg)
        dotsIndicator = contentView.findViewById(R.id.pageIndicatorView)
        // Opens the order-plastic-card task on top of this screen. A ModuleContainer target also
        // gets a flag and the current card as it stands at click time.
        orderPlasticCardButton =
            contentView.findViewById<BaseWidgetView>(R.id.orderPlasticCardButton)
                ?.apply {
                    setOnClickListener {
                        val dashboardMenuItem = DashboardMenuItem()
                        dashboardMenuItem.taskId = "m_OrderPlasticCard"
                        val fragment: BaseFragment =
                            BaseMethods.getFragmentForTaskId(
                                activity,
                                dashboardMenuItem
                            )
                        if (fragment is ModuleContainer) {
                            fragment.addWidgetSharedData("isFromCardSummary", "Y")
                            fragment.addSharedDataObj("cardfromcardSummary", currentCard)
                        }
                        addFragmentOnTopWithFadeAnimation(fragment)
                    }
                }
        balanceContainer = (contentView.findViewById<View>(R.id.balanceContainer) as? BaseWidgetView)
            ?.widgetView as? ContainerWidget
        val btnCopyCardNumber = (contentView.findViewById<View>(R.id.btnCopyCardNumber) as? BaseWidgetView)
            ?.widgetView as? ButtonWidget
        val showCopyCardNum =
            Methods.getConfigValue(activity, "is_to_show_copy_card_num")
        // The copy-number row is shown only when the "is_to_show_copy_card_num" config value is
        // "Y", ignoring case.
        copyBtnContainer.visibility =
            if ("Y".equals(showCopyCardNum, ignoreCase = true)) View.VISIBLE else View.GONE
        // From My Cards the details arrive as shared data, so the fetch button is hidden. The flag
        // is stored in the companion field, where every instance shares it.
        if (isFromMyCardsModule()) {
            fetchCardDatBtn?.visibility = View.GONE
            isFromMyCards = moduleContainerCallback?.getWidgetSharedData("is_from_mycards")
            if (!moduleContainerCallback?.getWidgetSharedData("card_cvv").isNullOrEmpty()) {
                cardCvv = moduleContainerCallback?.getWidgetSharedData("card_cvv")
            }
            if (!moduleContainerCallback?.getWidgetSharedData("card_expiry").isNullOrEmpty()) {
                cardExpiryDate = moduleContainerCallback?.getWidgetSharedData("card_expiry")
            }
            if (!moduleContainerCallback?.getWidgetSharedData("card_cardNo").isNullOrEmpty()) {
                cardNo = moduleContainerCallback?.getWidgetSharedData("card_cardNo")
            }
        }
        // This runs after the My Cards block, so it can make the fetch button visible again. It is
        // also the only place the copy listener gets attached.
        if (isToShowViewCardDetails()) {
            fetchCardDatBtn?.visibility = View.VISIBLE
            fetchCardDatBtn?.setTouchListener(cardDataBtnListener)
            btnCopyCardNumber?.setTouchListener(copyCardNumberListener)
        }
        (loadingWgt?.widgetView as LoadingWidget).hide()
    }

    /**
     * Fills the debit panel for the given card. The label widgets are looked up again on every
     * call, and the fields hold the new references. Which detail rows show, and whether they start
     * masked, depends on the card's cardViewDetailMap and on the shared My Cards data.
     */
    private fun displayDebitCardContainer(selectedCard: CardDao) {
        loadingWgt?.visibility = View.GONE
        (loadingWgt?.widgetView as LoadingWidget).hide()
        nestedScrollView.visibility = View.VISIBLE
        debitCardInfoContainer.visibility = View.VISIBLE
        creditCardInfoContainer.visibility = View.GONE
        // A local flag, separate from the companion's isFromMyCards. It decides the automatic
        // reveal at the end of this method.
        var isFromMyCards = false
        val bottomOptionsContainer: RecyclerView =
            contentView.findViewById(R.id.bottomOptionsContainer)
        val lytRecipient: LinearLayout = contentView.findViewById(R.id.lytRecipient)
        val accountNoLayout: LinearLayout = contentView.findViewById(R.id.lytAccountNo)
        lytCardNo = contentView.findViewById(R.id.lytCardNo)
        lytExpiry = contentView.findViewById(R.id.lytExpiry)
        lytCvv = contentView.findViewById(R.id.lytCvv)
        lblCardNo = (contentView.findViewById<View>(com.i2c.mobile.R.id.cardNo) as? BaseWidgetView)
            ?.widgetView as LabelWidget?

        lblAccountNo = (contentView.findViewById<View>(com.i2c.mobile.R.id.accountNo) as? BaseWidgetView)
            ?.widgetView as LabelWidget?

        expiry = (contentView.findViewById<View>(R.id.expiry) as? BaseWidgetView)
            ?.widgetView as LabelWidget?

        cvv = (contentView.findViewById<View>(R.id.cvv) as? BaseWidgetView)
            ?.widgetView as LabelWidget?

        val lastCredit = (contentView.findViewById<View>(R.id.lastCredit) as? BaseWidgetView)?.
        widgetView as LabelWidget

        val recipient = (contentView.findViewById<View>(R.id.recipient) as? BaseWidgetView)?.
        widgetView as LabelWidget

        lastDebit = (contentView.findViewById<View>(R.id.lastDebit) as? BaseWidgetView)
                   ?.widgetView as LabelWidget?

        balance = (contentView.findViewById<View>(R.id.balance) as? BaseWidgetView)
                    ?.widgetView as LabelWidget?

        if (moduleContainerCallback?.getWidgetSharedData("is_from_mycards") != null) {
            if ("Y".equals(
                    moduleContainerCallback?.getWidgetSharedData("is_from_mycards"),
                    ignoreCase = true
                )
            ) {
                isFromMyCards = true
                // The Download menu is offered only when the card allows a PDF download. Its
                // handler reads the "current_card" shared object at click time and does nothing
                // when that object is absent.
                if ("Y".equals(selectedCard.alwCardInfoPDFDwnlod, true)) {
                    downloadVisible = CardSummaryHelper().showDownloadMenu(moduleContainerCallback)
                    moduleContainerCallback?.setMenuBtnListener("Download") {
                        if (moduleContainerCallback?.getSharedObjData("current_card") != null) {
                            fetchVirtualCardPDF(
                                (moduleContainerCallback?.getSharedObjData("current_card") as CardDao).cardReferenceNo
                            )
                        }
                    }
                } else {
                    downloadVisible = CardSummaryHelper().hideDownloadMenu(moduleContainerCallback)
                }
            }
        }

        // A card with no cardViewDetailMap hides the account, number, expiry and CVV rows and the
        // fetch button. Otherwise each row is hidden when its flag is null or "N".
        if (selectedCard.cardViewDetailMap == null){
            accountNoLayout.visibility = View.GONE
            lytCardNo.visibility = View.GONE
            lytExpiry.visibility = View.GONE
            lytCvv.visibility = View.GONE
            fetchCardDatBtn?.visibility = View.GONE
        }else{
            // The account row stays only when cHShwDdaOnScrnTask contains "m_CardSummary". A null
            // list counts as not containing it.
            if (!(selectedCard.cHShwDdaOnScrnTask?.contains("m_CardSummary") ?: false)) {
                accountNoLayout.visibility = View.GONE
            }

            if (selectedCard.cardViewDetailMap?.showCard == null || "N".equals(
                    selectedCard.cardViewDetailMap?.showCard,
                    true
                )
            ) {
                lytCardNo.visibility = View.GONE
            }

            if (selectedCard.cardViewDetailMap?.showExpiry == null || "N".equals(
                    selectedCard.cardViewDetailMap?.showExpiry,
                    true
                )
            ) {
                lytExpiry.visibility = View.GONE
            }

            if (selectedCard.cardViewDetailMap?.showCvv == null || "N".equals(
                    selectedCard.cardViewDetailMap?.showCvv,
                    true
                )
            ) {
                lytCvv.visibility = View.GONE
            }
        }



        // Both the value and the "is_from_mycards" flag are empty, so the fixed text is shown with
        // masking off. The label then acts as a trigger for fetchCardData. Otherwise the shared
        // CVV is shown, even when it is null.
        if (moduleContainerCallback?.getWidgetSharedData("card_cvv").isNullOrEmpty()
            && moduleContainerCallback?.getWidgetSharedData("is_from_mycards").isNullOrEmpty()
        ) {
            cvv?.text = defCVV
            enableDisableMasking(cvv, false)
        } else {
            cvv?.text = moduleContainerCallback?.getWidgetSharedData("card_cvv")
        }
        if (moduleContainerCallback?.getWidgetSharedData("card_expiry").isNullOrEmpty()
            && moduleContainerCallback?.getWidgetSharedData("is_from_mycards").isNullOrEmpty()
        ) {
            expiry?.text = defExpiry
            enableDisableMasking(expiry, false)
        } else {
            if (moduleContainerCallback?.getWidgetSharedData("card_expiry") != null) {
                // Reformats a yyyy-MM-dd value to month followed by a four-digit year, matching
                // the format used by the fetchCardData path.
                expiry?.text = Methods.convertDate(
                    moduleContainerCallback?.getWidgetSharedData("card_expiry"),
                    "yyyy-MM-dd",
                    "MM yyyy"
                )
            }
        }
        if (moduleContainerCallback?.getWidgetSharedData("card_cardNo").isNullOrEmpty()
            && moduleContainerCallback?.getWidgetSharedData("is_from_mycards").isNullOrEmpty()
        ) {
            lblCardNo?.text = defCard
            enableDisableMasking(lblCardNo, false)
        } else {
            // Puts a space after every group of four characters, then trims the trailing one. For
            // example, "1234567890123456" becomes "1234 5678 9012 3456", and a 15-character number
            // ends with a group of 3.
            lblCardNo?.text = "(.{4})".toRegex()
                .replace(moduleContainerCallback.getWidgetSharedData("card_cardNo") ?: "", "$1 ")
                .trim()
        }
        // Outside My Cards, a card with showViewCardDetail "Y" gets the fetch button. This can
        // override the hide done above for a card without cardViewDetailMap.
        if (moduleContainerCallback.getWidgetSharedData("is_from_mycards") == null) {

            if (!selectedCard.showViewCardDetail.isNullOrEmpty()
                && "Y".equals(selectedCard.showViewCardDetail, ignoreCase = true)
            ) {
                fetchCardDatBtn?.visibility = View.VISIBLE
                fetchCardDatBtn?.setTouchListener(cardDataBtnListener)
            }
        }

        if (!selectedCard.cHShwDdaOnScrnTask.isNullOrEmpty()
            && selectedCard.cHShwDdaOnScrnTask?.contains("m_CardSummary") ?: false
        ) {
            if (!selectedCard.dDaNo.isNullOrEmpty()) {
                lblAccountNo?.text = selectedCard.dDaNo
            }
        }

        if (!selectedCard.benefitRecipientName.isNullOrEmpty()) {
            recipient.text = selectedCard.benefitRecipientName
        } else {
            recipient.text = ""
        }

        // Empty amounts show as "0.00" in the card's currency, so the labels never stay blank.
        if (!selectedCard.lastDepositAmount.isNullOrEmpty()) {
            lastCredit.setAmountText(
                selectedCard.currencyCode,
                selectedCard.currencySymbol,
                selectedCard.lastDepositAmount
            )
        } else {
            lastCredit.setAmountText(selectedCard.currencyCode, selectedCard.currencySymbol, "0.00")
        }

        if (!selectedCard.lastDebitPosted.isNullOrEmpty()) {
            lastDebit?.setAmountText(
                selectedCard.currencyCode, selectedCard.currencySymbol,
                selectedCard.lastDebitPosted
            )
        } else {
            lastDebit?.setAmountText(selectedCard.currencyCode, selectedCard.currencySymbol, "0.00")
        }

        // The balance value comes from Methods.getCardBalance for this card, not from a single
        // field.
        balance?.setAmountText(
            selectedCard.currencyCode,
            selectedCard.currencySymbol,
            Methods.getCardBalance(selectedCard)
        )

        // The balance container is hidden for a card with balanceToShow "N" and shown otherwise.
        if ("N".equals(selectedCard.balanceToShow, true)) {
            balanceContainer?.visibility = View.GONE
        } else {
            balanceContainer?.visibility = View.VISIBLE
        }

        // The recipient row needs both the "Y" flag and a non-empty name. Either one missing hides
        // it.
        if ("Y".equals(selectedCard.benefitRecipientDetailToShow, true)) {
            if (!selectedCard.benefitRecipientName.isNullOrEmpty()) {
                lytRecipient.visibility = View.VISIBLE
            } else {
                lytRecipient.visibility = View.GONE
            }
        } else {
            lytRecipient.visibility = View.GONE
        }
        bottomOptionsContainer.isNestedScrollingEnabled = false
        // The empty list is replaced at once by the helper's button list.
        menuShortcuts = ArrayList()
        menuShortcuts =
            CardSummaryHelper().buildCardMenuButtons(activity)
        val bottomOptionsAdapter = BottomOptionsAdapter(
            activity, menuShortcuts,
            this, appWidgetsProperties, selectedCard, moduleContainerCallback
        )
        val layoutManager = GridLayoutManager(activity, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // An odd last option takes the full row
            override fun getSpanSize(position: Int): Int {
                val count = bottomOptionsAdapter.itemCount
                return if (count % 2 != 0 && position == count - 1) 2 else 1
            }
        }
        bottomOptionsContainer.layoutManager = layoutManager
        bottomOptionsContainer.adapter = bottomOptionsAdapter

        // Reveal the card fields that already hold values
        if (isFromMyCards) {
            if (!cvv?.text.isNullOrEmpty()) {
                cvv?.pressed(MultiStateActionType.REVEAL_TEXT.value)
                cvv?.toggleMultiState()
            }
            if (!expiry?.text.isNullOrEmpty()) {
                expiry?.pressed(MultiStateActionType.REVEAL_TEXT.value)
                expiry?.toggleMultiState()
            }
            if (!lblCardNo?.text.isNullOrEmpty()) {
                lblCardNo?.pressed(MultiStateActionType.REVEAL_TEXT.value)
                lblCardNo?.toggleMultiState()
            }
        }
    }

    /**
     * isEnable true puts the enable values into the label's toggle properties, enables the label
     * and removes its click listener. false disables the label and installs a listener whose
     * neutral-state click fetches card data for that one label. initMultiStatesWidgetWgt is called
     * after the properties are written so that the new values take effect.
     */
    fun enableDisableMasking(b: LabelWidget?, isEnable: Boolean) {
        b?.also { aBoolean ->
            if (isEnable) {
                aBoolean.putPropertyValue(
                    PropertyId.TOGGLE_ACTION_TYPE.propertyId,
                    enableMask
                )
                aBoolean.putPropertyValue(
                    PropertyId.TOGGLE_CLICK_TYPE.propertyId,
                    typeTouchHold
                )
                aBoolean.isEnabled = true
                aBoolean.initMultiStatesWidgetWgt()
                aBoolean.setMultiStateWidgetClickListener(null)
            } else {
                aBoolean.putPropertyValue(
                    PropertyId.TOGGLE_ACTION_TYPE.propertyId, disableMask
                )
                aBoolean.putPropertyValue(
                    PropertyId.TOGGLE_CLICK_TYPE.propertyId, typeClick
                )
                aBoolean.isEnabled = false
                aBoolean.initMultiStatesWidgetWgt()
                aBoolean.setMultiStateWidgetClickListener(object : MultiStateWidgetClickListener {
                    override fun onToggleState(isMaskTypeOrDefault: Boolean) {
                    }

                    override fun onNeutralStateClick() {
                        // This guard stops repeated taps on masked labels from sending the request
                        // again once data has been fetched.
                        if (!dataAlreadyFetched) {
                            fetchCardData(aBoolean)
                        }
                    }

                })
            }
        }
    }

    /**
     * Requests the decrypted card number, expiry and CVV for the shared current card, with a
     * progress dialog shown. The callback is tagged with the card reference. The success handler
     * reads getCurrentCard() when it runs, so a page change during the request affects which
     * card's download rule is applied.
     */
    private fun fetchCardData(lblWgt: LabelWidget?) {
        val call = (ServiceLocator.getServiceManager().getService(CardApiService::class.java) as CardApiService)
            .fetchCardData(currentCard?.cardReferenceNo)
        showProgressDialog()
        val callback = object :
            RetrofitCallback<ServerResponse<FetchCardDataDao?>?>(activity) {
            override fun onSuccess(cardDataReponse: ServerResponse<FetchCardDataDao?>?) {
                hideProgressDialog()
                dataAlreadyFetched = true
                // The fetch button's state is changed right after success, and the
                // dataAlreadyFetched flag set just before it blocks repeat requests.
                fetchCardDatBtn?.setButtonState(-1)
                val selectedCardPdf = getCurrentCard()
                if ("Y".equals(selectedCardPdf?.alwCardInfoPDFDwnlod, true)) {
                    downloadVisible = CardSummaryHelper().showDownloadMenu(moduleContainerCallback)
                    moduleContainerCallback?.setMenuBtnListener(
                        "Download",
                        View.OnClickListener {
                            val selectedCardRefNo = getCurrentCard()
                            if (selectedCardRefNo != null) {
                                fetchVirtualCardPDF(selectedCardRefNo.cardReferenceNo)
                            }
                        }
                    )
                } else {
                    downloadVisible = CardSummaryHelper().hideDownloadMenu(moduleContainerCallback)
                }

                // Each field is decrypted and, when the result is non-null, its row is shown, its
                // text is set and masking is enabled. A null payload field leaves that row as it
                // was.
                if (cardDataReponse != null) {
                    cardCvv =
                        EncryptionUtils.getInstance().decryptField(cardDataReponse.responsePayload?.encCvv)
                    if (cardCvv != null) {
                        lytCvv.visibility = View.VISIBLE
                        cvv?.text = cardCvv
                        enableDisableMasking(cvv, true)
                    }
                    cardExpiryDate =
                        EncryptionUtils.getInstance()
                            .decryptField(cardDataReponse.responsePayload?.encExpiryDate)
                    if (cardExpiryDate != null) {
                        lytExpiry.visibility = View.VISIBLE
                        expiry?.text = Methods.convertDate(
                            cardExpiryDate, "yyyy-MM-dd",
                            "MM yyyy"
                        )
                        enableDisableMasking(expiry, true)
                    }

                    cardNo =
                        EncryptionUtils.getInstance().decryptField(cardDataReponse.responsePayload?.encCardNo)
                    if (cardNo != null) {
                        lytCardNo.visibility = View.VISIBLE
                        lblCardNo?.text = "(.{4})".toRegex()
                            .replace(cardNo!!, "$1 ")
                            .trim()
                        enableDisableMasking(lblCardNo, true)
                    }
                }

                // A tap on a single masked label reveals only that label. The button path, which
                // passes null, reveals all three.
                if (lblWgt != null) {
                    lblWgt.pressed(MultiStateActionType.REVEAL_TEXT.value)
                    lblWgt.toggleMultiState()
                } else {
                    cvv?.pressed(MultiStateActionType.REVEAL_TEXT.value)
                    cvv?.toggleMultiState()
                    expiry?.pressed(MultiStateActionType.REVEAL_TEXT.value)
                    expiry?.toggleMultiState()
                    lblCardNo?.pressed(MultiStateActionType.REVEAL_TEXT.value)
                    lblCardNo?.toggleMultiState()
                }
            }

            // On failure the progress dialog is dismissed before the base class shows the error.
            // dataAlreadyFetched stays false, so the user can try again.
            override fun showFailureError(responseCode: ResponseCodes) {
                hideProgressDialog()
                super.showFailureError(responseCode)
            }
        }
        callback.tag = currentCard?.cardReferenceNo
        call.enqueue(callback)
    }

    /**
     * Shows the loader and hides the content until the call ends. The success handler takes the
     * last debit from the fetched transactions and shows it, or 0.00 when there is none.
     */
    private fun fetchLastDebitPosted(selectedCard: CardDao) {
        // Asks for transactions for this card, with the range ending at today's date in
        // MM/dd/yyyy. The loader covers the content while the request runs.
        val service = ServiceLocator.getServiceManager().getService(CardApiService::class.java) as CardApiService
        val call = service.getTransactions(
            selectedCard.cardReferenceNo,
            "B", Methods.getOffsetDate(
                "MM/dd/yyyy", -1, 1
            ),
            Methods.getCurrentDate("MM/dd/yyyy"), "0"
        )
        loadingWgt?.visibility = View.VISIBLE
        (loadingWgt?.widgetView as LoadingWidget).show()
        nestedScrollView.visibility = View.GONE
        // The callback's tag is the card reference, the same as the one fetchCardData uses.
        val callback = object : RetrofitCallback<ServerResponse<List<TransactionHistoryResponse>>?>(activity) {
            override fun onSuccess(response: ServerResponse<List<TransactionHistoryResponse>>?) {
                // The helper's amount replaces the cached value only when it is non-null. The
                // result is stored on the card object, so later page changes find it cached.
                selectedCard.lastDebitPosted = CardSummaryHelper().findNegativeTransactionAmount(response) ?: selectedCard.lastDebitPosted
                loadingWgt?.visibility = View.GONE
                (loadingWgt?.widgetView as LoadingWidget).hide()
                nestedScrollView.visibility = View.VISIBLE
                lastDebit?.setAmountText(
                    selectedCard.currencyCode, selectedCard.currencySymbol,
                    if (selectedCard.lastDebitPosted.isNullOrEmpty()) "0.00" else selectedCard.lastDebitPosted
                )
            }

            // After the base class handles the error, onLastDebitError updates the labels and
            // records the failure for this card.
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                onLastDebitError(responseCode, selectedCard)
            }
        }
        callback.tag = selectedCard.cardReferenceNo
        call.enqueue(callback)
    }

    /**
     * The NRF reset and the zero amount apply only while the failed request's card is still the
     * card shown. The loader is hidden either way.
     */
    fun onLastDebitError(responseCodes: ResponseCodes, selectedCard: CardDao) {
        // The references are compared ignoring case. A null current reference never matches, so
        // the labels are then left unchanged.
        if (currentCard?.cardReferenceNo.equals(selectedCard.cardReferenceNo, ignoreCase = true)) {
            if (ResponseCodes.NRF.code.equals(responseCodes.code, ignoreCase = true)) {
                emptyLastDebitPosted(selectedCard)
            }
            lastDebit?.setAmountText(
                selectedCard.currencyCode, selectedCard.currencySymbol,
                "0.00"
            )
        }
        loadingWgt?.visibility = View.GONE
        (loadingWgt?.widgetView as LoadingWidget).hide()
        nestedScrollView.visibility = View.VISIBLE
        // Creates the shared map when it is missing, then records this card with an empty value.
        // From then on the map is non-empty, which stops the page handler's first fetch branch
        // from firing.
        if (ServiceLocator.getMCPCacheManager().cardSummaryReferences == null) {
            ServiceLocator.getMCPCacheManager().setCardSummaryReferences(
                ConcurrentHashMap()
            )
        }
        ServiceLocator.getMCPCacheManager().cardSummaryReferences[selectedCard.cardReferenceNo] = ""
    }

    /**
     * Stores "0.00" on the shown card, on the request's card and in the helper's store, so an NRF
     * response counts as a known zero amount.
     */
    private fun emptyLastDebitPosted(selectedCard: CardDao) {
        currentCard?.lastDebitPosted = "0.00"
        selectedCard.lastDebitPosted = "0.00"
        CardSummaryHelper().updateLastDebitPosted(
            selectedCard.cardReferenceNo,
            selectedCard.lastDebitPosted
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The activity is captured before handleView, and the views and adapters built there use
        // it.
        activity = getActivity()
        handleView()
    }

    /**
     * Opens the task for taskId in a new ModuleContainer on top of this screen, handing over the
     * current card in the arguments and in the shared objects. Nothing happens when there is no
     * current card.
     */
    fun populateData(taskId: String?) {
        if (currentCard == null) return
        val data: MutableMap<String, String> =
            ConcurrentHashMap()
        // "cardRefNo" is added only for a non-empty reference. The map may therefore be empty when
        // it is passed to addData.
        if (!currentCard?.cardReferenceNo.isNullOrEmpty()) {
            data["cardRefNo"] = currentCard!!.cardReferenceNo!!
        }
        moduleContainerCallback?.addData(data)
        val bundle = Bundle()
        bundle.putSerializable("CardDao", currentCard)
        var fragment: ModuleContainer = ModuleContainer()
        // A taskId with no dashboard entry still opens, using a bare menu item that carries only
        // the taskId.
        var item = Methods.getDashboardMenuItem(taskId)
        if(item == null){
            item = DashboardMenuItem()
            item.taskId = taskId
        }
        fragment.dashboardMenuItem = item
        fragment.arguments = bundle
        fragment.addSharedDataObj("CardDao", currentCard)
        addFragmentOnTop(fragment)
    }

    /**
     * The card reference is passed as both arguments. The credit panel is shown whether the call
     * succeeds or fails; on failure it keeps the earlier promType, which starts as "C".
     */
    private fun fetchCashbackAttributes(selectedCard: CardDao) {
        val call = (ServiceLocator.getServiceManager()
            .getService(CardApiService::class.java) as CardApiService)
            .getCashBackAttributes(selectedCard.cardReferenceNo, selectedCard.cardReferenceNo)

        showProgressDialog()
        call.enqueue(object :
            RetrofitCallback<ServerResponse<CashBackAttributes?>?>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
                displayCreditCardContainer(selectedCard)
            }

            override fun onSuccess(allCardsAttributesResponse: ServerResponse<CashBackAttributes?>?) {
                // A missing payload or an empty promotion type leaves promType and the fetched
                // flag unchanged, so the next credit page requests the attributes again.
                if (allCardsAttributesResponse?.responsePayload != null &&
                    !allCardsAttributesResponse.responsePayload?.promotionType.isNullOrEmpty()) {
                    setPromType(allCardsAttributesResponse.responsePayload?.promotionType)
                    isCashBackAttributeFetched = true
                }
                hideProgressDialog()

                displayCreditCardContainer(selectedCard)
            }
        })
    }

    /**
     * Switches to the credit panel and binds its widgets. This includes rebinding balance to the
     * credit balance label, which replaces the debit one. The card's currency and outstanding
     * ledger balance are written into shared widget data before the label's properties are applied
     * again.
     */
    fun displayCreditCardContainer(selectedCard: CardDao) {
        sliderWidget =
            (contentView.findViewById<View>(R.id.selector) as? BaseWidgetView)?.widgetView as SliderWidget?
        vpTabsView =
            (contentView.findViewById<View>(R.id.crTabBar) as? BaseWidgetView)?.widgetView as TabsWidget?
        bottomCreditContainer = contentView.findViewById(R.id.bottomOptionsCreditContainer)
        balance = (contentView.findViewById<View>(R.id.crBalance) as? BaseWidgetView)?.widgetView as LabelWidget?
        loadingWgt?.visibility = View.GONE
        (loadingWgt?.widgetView as LoadingWidget).hide()
        nestedScrollView.visibility = View.VISIBLE
        debitCardInfoContainer.visibility = View.GONE
        creditCardInfoContainer.visibility = View.VISIBLE


        // An empty or null outstanding balance is written as "0.00". Any other value is written as
        // its string form.
        CacheManager.getInstance().addWidgetData("Card.OutStandingLedgerBalance",
            if (BaseMethods.isNullOrEmptyString(
                    selectedCard.creditCardStatementVo?.outStandingLedgerBalance)){
                "0.00"
            }else{
                selectedCard.creditCardStatementVo?.outStandingLedgerBalance.toString()
            } )
        CacheManager.getInstance().addWidgetData("currency_code", selectedCard.currencyCode ?: "")
        CacheManager.getInstance().addWidgetData("currency_symbol", selectedCard.currencySymbol ?: "")
        balance?.reApplyProperties()

        // Coming from My Cards hides the fetch-details button on the credit panel.
        if (moduleContainerCallback?.getWidgetSharedData("is_from_mycards") != null) {
            if ("Y".equals(
                    moduleContainerCallback?.getWidgetSharedData("is_from_mycards"),
                    ignoreCase = true
                )
            ) {
                fetchCardDatBtn?.visibility = View.GONE
            }
        }
        if (moduleContainerCallback?.getWidgetSharedData("is_from_mycards") != null) {
            if ("Y".equals(
                    moduleContainerCallback?.getWidgetSharedData("is_from_mycards"),
                    ignoreCase = true
                )
            ) {
                // The Download menu appears only when "is_from_mycards" is "Y" and the card allows
                // a PDF. Every other case hides it, including a missing flag.
                if ("Y".equals(selectedCard.alwCardInfoPDFDwnlod, ignoreCase = true)) {
                    downloadVisible = CardSummaryHelper().showDownloadMenu(moduleContainerCallback)
                    moduleContainerCallback?.setMenuBtnListener(
                        "Download",
                        View.OnClickListener {
                            if (moduleContainerCallback?.getSharedObjData("current_card") != null) {
                                val currentCard =
                                    moduleContainerCallback?.getSharedObjData("current_card") as? CardDao
                                fetchVirtualCardPDF(currentCard?.cardReferenceNo)
                            }
                        }
                    )

                } else {
                    downloadVisible = CardSummaryHelper().hideDownloadMenu(moduleContainerCallback)
                }
            } else {
                downloadVisible = CardSummaryHelper().hideDownloadMenu(moduleContainerCallback)
            }
        } else {
            downloadVisible = CardSummaryHelper().hideDownloadMenu(moduleContainerCallback)
        }

        // The slider must be set up before the tabs, since setTabWidgetProps reads the slider's
        // titled page list.
        setSliderWidgetProps()
        setTabWidgetProps()
        setBottomCreditOptionsContainer()
        vpTabsView?.handleTabsTextColor(0)
    }

    /**
     * Loads the slider's page list, removes either the reward page or the cash-back page depending
     * on promType, and attaches the adapter. Each selected slider page moves the tab bar's own
     * pager to the same index.
     */
    fun setSliderWidgetProps() {
        val onPageChangeListener: ViewPager.OnPageChangeListener =
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    getVpTabsView()?.viewPager?.currentItem = position

                }

                override fun onPageScrollStateChanged(state: Int) {}
            }
        sliderWidget?.loadWidgetVClist()
        if (defPromType.equals(promType, true)) {
            sliderWidget?.removeSpecificVCFromList("com.i2c.mcpcc.cardsummary.fragments.RewardSummary")
            vpTabsView?.let { tabsView ->
                tabsView.putPropertyValue(PropertyId.SHW_INFO_ICON.propertyId, "1")
                // With the cash-back page kept, the tab bar shows an info icon that opens the
                // cash-back summary dialog over a blurred background.
                tabsView.setInfoClickListener { (activity as BaseActivity).showBlurredDialog(CashBackSummaryDialog(activity as BaseActivity)) }
            }

        } else {
            sliderWidget?.removeSpecificVCFromList("com.i2c.mcpcc.cardsummary.fragments.CashbackSummary")
            vpTabsView?.let { tabsView ->
                tabsView.putPropertyValue(PropertyId.SHW_INFO_ICON.propertyId, "0")
            }
        }

        vpTabsView?.reApplyProperties()

        sliderWidget?.setAdapter(childFragmentManager, this)

        // With more than one page, every page is kept alive offscreen. For example, 2 pages give a
        // limit of 2.
        if (sliderWidget?.vCList != null && sliderWidget!!.vCList.size > 1) {
            sliderWidget?.viewPager?.offscreenPageLimit = sliderWidget!!.vCList.size
        }
        if (sliderWidget?.viewPager?.adapter != null) {
            sliderWidget?.viewPager?.adapter?.notifyDataSetChanged()
        }
        sliderWidget?.viewPager?.addOnPageChangeListener(onPageChangeListener)
        // Calls the listener once by hand, so the tabs match the slider's current page without
        // waiting for a swipe.
        sliderWidget?.viewPager?.let { onPageChangeListener.onPageSelected(it.currentItem) }
    }

    /**
     * Sets up the tab bar only when the slider has titled pages. The tab count equals the number
     * of those pages.
     */
    fun setTabWidgetProps() {
        val vCListWithTitles = sliderWidget?.vCListWithTitles
        if (vCListWithTitles?.isNotEmpty() == true) {
            vpTabsView?.setPropertiesAndAdapter(
                vCListWithTitles,
                activity,
                BaseMethods.getScreenSize(activity),
                sliderWidget?.viewPager,
                0.18f,
                true,
                vCListWithTitles.size
            )
        }
    }

    /**
     * The credit panel's grid holds a single shortcut, the transaction history task, with its
     * title taken from the message table.
     */
    fun initializeCreditMenuShortcuts() {
        menuShortcuts = ArrayList()
        CardSummaryHelper().addMenuButton(
            menuShortcuts,
            RoomDataBaseUtil.getMessageText("10185"),
            "m_TransHistory", getString(R.string.img_card_activity), ""
        )
    }

    private fun isFromMyCardsModule(): Boolean {
        return CardSummaryHelper().isMyCardsOrDetailHidden(moduleContainerCallback)
    }

    private fun isToShowViewCardDetails(): Boolean {
        return CardSummaryHelper().shouldShowCardDetailButton(moduleContainerCallback)
    }

    /**
     * Downloads the card-info PDF for the given reference. A response counts as valid only when it
     * is successful, has both a content-type and a content-disposition header, and the type
     * contains application/pdf.
     */
    fun fetchVirtualCardPDF(cardReferenceNumber: String?) {
        showProgressDialog()
        // This call gets its service from AppManager, not ServiceLocator as the other requests do.
        val call = (AppManager.getServiceManager().getService(CardApiService::class.java) as CardApiService)
            .downloadCardInfoPdf(cardReferenceNumber)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, serverResponse: Response<ResponseBody>) {
                if (serverResponse.isSuccessful) {
                    val contentType = serverResponse.headers()[getHeaderContentType()]
                    val contentDisposition = serverResponse.headers()[getHeaderContent()]
                    if (!contentDisposition.isNullOrEmpty() && !contentType.isNullOrEmpty()) {
                        if (contentType.contains(getTypePDF())) {
                            // The file name comes from the content-disposition header, with
                            // virtualCardDetail.pdf as the default. It is stored in shared data
                            // together with the body's input stream before createNewFile runs.
                            val fileName =
                                BaseMethods.getFileName(contentDisposition, getDefFileName())
                            moduleContainerCallback?.addSharedDataObj("serverFileName", fileName)

                            if (serverResponse.body() != null) {
                                hideProgressDialog()
                                val inputStream = serverResponse.body()?.source()?.inputStream()
                                moduleContainerCallback?.addSharedDataObj(
                                    "inputStream",
                                    inputStream
                                )
                                createNewFile(fileName)

                            } else {
                                hideProgressDialog()
                                CardSummaryHelper().showErrorDialog(
                                    RoomDataBaseUtil.getMessageText("11551"), activity
                                )
                            }
                        } else {
                            // On both rejection paths the body is closed before the not-saved
                            // dialog is shown. On the success path the body stays open while its
                            // stream is handed on through shared data.
                            serverResponse.body()?.close()
                            hideProgressDialog()
                            fileNotSavedDialog()
                        }
                    } else {
                        serverResponse.body()?.close()
                        hideProgressDialog()
                        fileNotSavedDialog()
                    }
                } else {
                    hideProgressDialog()
                    // An HTTP error shows the description the helper extracts from the error body.
                    val msg = CardSummaryHelper().extractResponseDescription(serverResponse.errorBody())
                    CardSummaryHelper().showErrorDialog(msg, activity)

                }
            }

            // A transport failure only dismisses the progress dialog and shows no message.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgressDialog()
            }
        })
    }

    override fun fileNotSavedDialog() {
        CardSummaryHelper().showErrorDialog(RoomDataBaseUtil.getMessageText("11551"), activity)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * These FiltersContainerCallback members do nothing. getData returns null and
     * getCreditFiltersData returns a new empty list.
     */
    override fun swipeEnable(swipeEnable: Boolean) {}
    override fun changeScreenHeight(height: Int) {}

    override fun changeBackButtonVisibility(backButtonVisibility: Boolean) {}
    override fun addData(key: String, value: Any) {}
    override fun removeData(key: String) {}
    override fun getData(key: String): Any? {
        return null
    }

    override fun clearData() {}
    override fun goNext() {}

    override fun onButtonTagChanged(newTag: String) {}

    override fun onButtonTextChanged(newText: String) {}
    override fun onDataChange(key: String) {}
    override fun getCreditFiltersData(): List<Any> {
        return ArrayList()
    }

    override fun onChangeScreenHeight(swipeEnable: Boolean) {

    }

    /**
     * A card whose type is not "V" and whose reference differs from the current card opens the
     * child-card detail task. Any other card opens its transaction history. Both are added to the
     * main looper and run after 50 ms rather than at once.
     */
    override fun onCardSelected(cardDao: CardDao?) {
        super.onCardSelected(cardDao)
        if (!"V".equals(cardDao?.type, true) &&
            !cardDao?.cardReferenceNo.equals(currentCard!!.cardReferenceNo, true)
        ) {
            val fragment: ModuleContainer = ModuleContainer()
            val bundle = Bundle()
            bundle.putSerializable("CardDao", cardDao)
            val menuItem =
                DashboardMenuItem()
            menuItem.taskId = "m_ChildCardDetail"
            fragment.dashboardMenuItem = menuItem
            fragment.arguments = bundle
            fragment.dashboardMenuItem = menuItem
            fragment.addSharedDataObj("CardDao", cardDao)
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                addFragmentOnTop(fragment)
            }, 50)
        }else{
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                addFragmentOnTop(
                    Methods.getFragmentForTask(
                        "m_TransHistory",
                        cardDao
                    )
                )
            }, 50)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate, so it is already set while the base class runs
        // its onCreate.
        vc_id = CardSummary::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        contentView = inflater.inflate(R.layout.card_summary_layout, container, false)
        return contentView
    }

    override fun onResume() {
        super.onResume()
        controller().showFadingEdge()
        // Puts the Download button back after the action buttons are reset: visible, in state
        // false. This happens only when the last toggle showed it.
        if (downloadVisible) {
            moduleContainerCallback?.resetActionButtons()
            moduleContainerCallback?.setMenuBtnState(
                "Download",
                false
            )
            moduleContainerCallback?.setMenuBtnVisibility(
                "Download",
                true
            )
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // When the page becomes visible, the parent navigation is updated under this class's
        // simple name.
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(
                activity,
                CardSummary::class.java.simpleName
            )
        }
        // The Download menu is hidden on every visibility change, whether shown or hidden, and
        // downloadVisible takes the helper's result.
        downloadVisible = CardSummaryHelper().hideDownloadMenu(moduleContainerCallback)
    }

    /**
     * These accessors return the widget references bound in loadView and the panel methods. They
     * are null until those have run, and they change when a panel is rebuilt.
     */
    fun getSliderWidget(): SliderWidget? {
        return sliderWidget
    }

    fun setSliderWidget(sliderWidget: SliderWidget?) {
        this.sliderWidget = sliderWidget
    }

    fun getVpTabsView(): TabsWidget? {
        return vpTabsView
    }

    fun setVpTabsView(vpTabsView: TabsWidget?) {
        this.vpTabsView = vpTabsView
    }

    fun getBalance(): LabelWidget? {
        return balance
    }

    fun setBalance(balance: LabelWidget?) {
        this.balance = balance
    }

    fun getLastDebit(): LabelWidget? {
        return lastDebit
    }

    fun setLastDebit(lastDebit: LabelWidget?) {
        this.lastDebit = lastDebit
    }

    fun getMenuShortcuts(): MutableList<CardMenuButton>? {
        return menuShortcuts
    }

    fun setMenuShortcuts(menuShortcuts: MutableList<CardMenuButton>?) {
        this.menuShortcuts = menuShortcuts
    }

    fun getLoadingWgt(): BaseWidgetView? {
        return loadingWgt
    }

    fun setLoadingWgt(loadingWgt: BaseWidgetView?) {
        this.loadingWgt = loadingWgt
    }

    fun getFetchCardDatBtn(): ButtonWidget? {
        return fetchCardDatBtn
    }

    fun setFetchCardDatBtn(fetchCardDatBtn: ButtonWidget?) {
        this.fetchCardDatBtn = fetchCardDatBtn
    }

    fun getLblAccountNo(): LabelWidget? {
        return lblAccountNo
    }

    fun setLblAccountNo(lblAccountNo: LabelWidget?) {
        this.lblAccountNo = lblAccountNo
    }

    fun getLblCardNo(): LabelWidget? {
        return lblCardNo
    }

    fun setLblCardNo(lblCardNo: LabelWidget?) {
        this.lblCardNo = lblCardNo
    }

    fun getExpiry(): LabelWidget? {
        return expiry
    }

    fun setExpiry(expiry: LabelWidget?) {
        this.expiry = expiry
    }

    fun getCvv(): LabelWidget? {
        return cvv
    }

    fun setCvv(cvv: LabelWidget?) {
        this.cvv = cvv
    }

    fun getDotsIndicator(): BaseWidgetView? {
        return dotsIndicator
    }

    fun setDotsIndicator(dotsIndicator: BaseWidgetView?) {
        this.dotsIndicator = dotsIndicator
    }

    fun getBalanceContainer(): ContainerWidget? {
        return balanceContainer
    }

    fun setBalanceContainer(balanceContainer: ContainerWidget?) {
        this.balanceContainer = balanceContainer
    }

    fun getPromType(): String? {
        return promType
    }

    fun setPromType(promType: String?) {
        this.promType = promType
    }

    /**
     * The file name, header names and media type used by fetchVirtualCardPDF to check the response
     * and name the file.
     */
    fun getDefFileName(): String {
        return defFileName
    }

    fun getHeaderContent(): String {
        return headerContent
    }

    fun getHeaderContentType(): String {
        return headerContentType
    }

    fun getTypePDF(): String {
        return typePDF
    }

    /**
     * Each field here is shared by every CardSummary instance. currentCard is replaced on each
     * page change and in setCardAdapter. Callbacks and other screens that read getCurrentCard()
     * see whichever card was set last.
     */
    companion object {
        private var isFromMyCards: String? = null
        private var currentCard: CardDao? = null

        fun getCurrentCard(): CardDao? {
            return currentCard
        }

        /** Card data fetched for the card summary's pages; AccountInfo shows it and clears it. */
        private var fetchedCardData: FetchCardDataDao? = null

        fun getFetchedCardData(): FetchCardDataDao? {
            return fetchedCardData
        }

        /**
         * The value set here stays until it is replaced, since nothing in this class clears it.
         */
        fun setFetchedCardData(fetchedCardData: FetchCardDataDao?) {
            Companion.fetchedCardData = fetchedCardData
        }

        fun getIsFromMyCards(): String? {
            return isFromMyCards
        }

        /**
         * loadView also assigns this field directly when the screen comes from My Cards.
         */
        fun setIsFromMyCards(isFromMyCards: String?) {
            Companion.isFromMyCards = isFromMyCards
        }
    }
}

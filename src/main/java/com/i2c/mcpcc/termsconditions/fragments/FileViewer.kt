package com.i2c.mcpcc.termsconditions.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.registercard.response.TermsAndConditionsResponse
import com.i2c.mobile.base.databases.WidgetProperties.ViewControllerDao
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.WebKitWidget
import java.io.ByteArrayInputStream

/**
 * The web and file viewer of the tasks m_WebUrl and m_FileViewer: the title from the module's
 * TITLE, then its HTML, else (with no PDF) the menu item's URL. A PDF is not drawn in the web view;
 * it is saved with Download when SHOW_DOWNLOAD is "Y".
 */
class FileViewer : MCPBaseFragment() {

    private lateinit var webKitWgt: WebKitWidget

    //initializing UI references
    private fun initView() {
        webKitWgt = contentView.findViewById<BaseWidgetView>(R.id.fileViewerWgt).widgetView as WebKitWidget
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = FileViewer::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_file_viewer, container, false)
        return contentView
    }

    /**
     * Shows the title and the document when the page becomes visible
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (!menuVisible) return
        val properties = moduleContainerCallback.getUpdatedVCProps(vc_id)
        val title = ViewControllerDao()
        title.valueType = "value"
        title.propertyValue = moduleContainerCallback.getData("TITLE")
        properties["vc_title_msg_id"] = title
        moduleContainerCallback.updateParentNavigation(context, properties, vc_id, true, true)

        val html = moduleContainerCallback.getData("HTML")
        val pdf = moduleContainerCallback.getSharedObjData("PDF") as? TermsAndConditionsResponse
        val showDownload = pdf?.fileBytesDataMbl != null && "Y" == moduleContainerCallback.getData("SHOW_DOWNLOAD")
        moduleContainerCallback.setMenuBtnVisibility("Download", showDownload)
        if (showDownload) {
            moduleContainerCallback.setMenuBtnListener("Download") {
                moduleContainerCallback.addSharedDataObj("inputStream", ByteArrayInputStream(pdf!!.fileBytesDataMbl))
                createNewFile(pdf.fileName)
            }
        }
        if (html != null) {
            webKitWgt.html = html
            webKitWgt.setView()
        } else if (pdf == null && dashboardMenuItem?.menuUrl != null) {
            webKitWgt.touchWebView.loadUrl(dashboardMenuItem.menuUrl)
        }
    }
}

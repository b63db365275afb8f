package com.i2c.mobile.base.databases;

/**
 * Widget property ids. The string key used in the configuration's property maps
 * ({@code properties.<vcId>.<widgetKey>.<key>}) is the constant's name.
 */
public enum PropertyId {
    // texts (a value made of digits is a message id, any other value is the text itself)
    TEXT, HINT, ERROR_MSG_ID, LBL_MSG_ID, BTN_MSG_ID, ALTRNT_MSG_ID, FIELD_INFO_MSG, SELECTOR_TITLE,
    APP_LOGO_DESCRIPTION,
    // state
    IS_VISIBLE, IS_ENABLED, IS_MANDATORY, IS_READ_ONLY, CHECK_MANDATORY_FIELDS, IS_ONE_TAP_ENABLED,
    // input rules; WIDGET_PLACEHOLDER is the request parameter name of an input
    MAX_LENGTH, MIN_LENGTH, MAX_VALUE, MIN_VALUE, ALLOWED_CHARACTER_SET, REGEX_ANDROID, KEYBOARD_TYPE,
    TEXT_FORMAT, CARD_LENGTHS, CURRENCY, FIELD_TYPE, WIDGET_PLACEHOLDER, WIDGET_TYPE_ID, DATA_SOURCE,
    // looks
    IMG_NAME, IMG_COLOR, BG_COLOR, HINT_COLOR, BORDER_COLOR, BORDER_WIDTH, BORDER_TYPE,
    CONTAINER_CORNER_RADIUS, FONT_SIZE, LBL_FONT_SIZE, MAX_LINES, ELLIPSIZE,
    WIDGET_MARGIN, WIDGET_MARGIN_ANDROID, ALT_WIDGET_MARGIN,
    // toggles and touches
    SHOW_TOGGLE, TOGGLE_ACTION_TYPE, TOGGLE_CLICK_TYPE, TOUCH_TYPE, SHW_INFO_ICON,
    // SliderWidget: comma separated vc ids of its pages
    VC_LIST;

    public String getPropertyId() {
        return name();
    }
}

package mcp.sdk.core.config;

/** Languages of the SDK's pages; the name is the request_locale sent to the server. */
public enum Language {
    en,
    es,
    fr
}

/*
 * Lists the outcomes a geolocation lookup can end in, each pairing a reason string used for
 * matching with a longer description. ParsingJSON walks values() in declaration order and compares
 * server error text against getReason. For that reason each reason string must stay exactly as the
 * servers send it, and the order of constants decides which one wins when several match. OK and
 * ERROR are set directly by ParsingJSON and Request.
 */
package com.norlelor.nbeasy.model.geolocation;

/**
 * The {@code StatusGeoApi} class is responsible for storing every possible geolocation api server response code
 * <p>
 * <p>
 *
 */

public enum StatusGeoApi {
    /**
     * These camel-case reasons are compared for equality with the reason of the first errors entry
     * in a GOOGLE reply.
     */
    DAILY_LIMIT_EXCEEDED("dailyLimitExceeded", "You have exceeded your daily limit."),
    KEY_INVALID("keyInvalid", "Your API key is not valid for the GeoLocation API. Please ensure that you've included the entire key, " +
            "and that you've either purchased the API or have enabled billing and activated the API to obtain the free quota."),
    USER_RATE_LIMIT_EXCEEDED("userRateLimitExceeded", "You have exceeded the request limit that you configured in the Google Cloud Platform " +
            "Console. This limit is typically set as requests per day, requests per 100 seconds, and requests per 100 seconds per user." +
            " This limit should be configured to prevent a single or small group of users from exhausting your daily quota," +
            " while still allowing reasonable access to all users. See Capping API Usage to configure these limits."),
    NOT_FOUND("notFound", "The request was valid, but no results were returned."),
    PARSE_ERROR("parseError", "The request body is not valid JSON. Refer to the Request Body section for details on each field."),
    /**
     * From here through NO_MATCHES_FOUND_PLESE_TRY_AGAIN_SHORTLY, reason and description are the
     * same text. These reasons are tested against an UNWIREDLABS message with contains, so
     * NO_MATCHES_FOUND, placed first, also claims the longer "please try again shortly" message.
     */
    TOKEN_BALANCE_OVER("Token balance over; you have used up all your requests for today", "Token balance over; you have used up all your requests for today"),
    INVALID_TOKEN("Invalid token - get a trial token by signing up for free", "Invalid token - get a trial token by signing up for free"),
    INVALID_REQUEST("Invalid request", "Invalid request"),
    NO_CELL_ID_PROVIDED("No cell ID provided", "No cell ID provided"),
    NO_LOCATION_AREA_CODE_PRIVIDED("No location area code provided", "No location area code provided"),
    NO_COUNTRY_CODE_PROVIDED("No country code provided", "No country code provided"),
    NO_NETWORK_DATA_PROVIDED("No network data provided", "No network data provided"),
    NO_VALID_CELL_IDS_OR_LACS_PROVIDED("No valid cell IDs or LACs provided", "No valid cell IDs or LACs provided"),
    INVALID_NETWORK_CODE_MNC("Invalid network code (mnc)", "Invalid network code (mnc)"),
    INVALID_COUNTRY_CODE_MCC("Invalid country code (mcc)", "Invalid country code (mcc)"),
    NO_MATCHES_FOUND("No matches found", "No matches found"),
    NO_MATCHES_FOUND_PLESE_TRY_AGAIN_SHORTLY("No matches found, please try again shortly", "No matches found, please try again shortly"),
    /**
     * These HTTP reason phrases are compared for equality with the message of a HERE error object
     * once its quotes are removed.
     */
    BAD_REQUEST("Bad Request", "The request can not be fulfilled because the request contained bad syntax or didn't contain required parameter or header"),
    UNAUTHORIZED("Unauthorized", "The client needs to authenticate in order to access the resource. Bearer token header, app_id or app_code are missing, empty or invalid"),
    FORBIDDEN("Forbidden", "The client is not allowed to access this resource for some reasons"),
    /**
     * The reason "Not Found" differs in case and spacing from NOT_FOUND's notFound, so a single
     * message never equals both.
     */
    NOT_FOUND_RESOURCE("Not Found", "Requested resource was not found, though its existence in the future is possible"),
    METHOD_NOT_ALLOWED("Method Not Allowed", "The method used in the request is not supported by the resource"),
    NOT_ACCEPTED("Not Accepted", "The server can not generate content which is acceptable to the client according to the request's Accept header"),
    REQUEST_TIMEOUT("Request Timeout", "The client did not complete its request in a reasonable timeframe"),
    GONE("Gone", "The resource is gone and will always be gone; the client should not request the resource again"),
    UNSUPPORTED_MEDIA_TYPE("Unsupported Media Type", "The server can not process the request body because it is of an unsupported MIME type. Please refer to HTTP " +
            "Request Headers for details"),
    TOO_MANY_REQUESTS("Too Many Requests", "Request quota has been exceeded. Please contact locationapi@here.com to upgrade your plan"),
    INTERNAL_SERVER_ERROR("Internal Server Error", "The server encountered an unexpected condition which prevented it from fulfilling the request"),
    NOT_IMPLMENTED("Not Implemented", "The server can not process the request method"),
    SERVER_UNAVAILABLE("Service Unavailable", "The resource is temporarily unavailable"),
    /**
     * Being last matters for the contains check in ParsingJSON. A message such as "Invalid token -
     * get a trial token..." contains "ok" inside "token", but INVALID_TOKEN is checked first and
     * the loop stops there.
     */
    OK("ok", "Ok"),
    ERROR("error", "Error");


    /**
     * reason is the matching key; description is only exposed through getDescription and is not
     * used for matching in ParsingJSON.
     */
    private final String reason;
    private final String description;

    StatusGeoApi(String reason, String description) {
        this.reason = reason;
        this.description = description;
    }

    /**
     * @return returns the reason string returned by GeoLocation server
     */

    public String getReason() {
        return reason;
    }

    public String getDescription() {
        return description;
    }
}

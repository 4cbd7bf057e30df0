/*
 * Maps standard HTTP status codes to their reason phrases, grouped by class from 1xx to 5xx. Each
 * constant carries its numeric code and text, and isStatusSuccessful reports whether the code lies
 * in the 2xx range. Constants exist only for the listed codes, so codes such as 209 or 418 have no
 * entry.
 */
package com.norlelor.nbeasy.model.parsing;

public enum HttpResponseStatus
{
    /**
     * 1xx informational codes; none of them counts as successful.
     */
    HTTP_STATUS_100(100, "Continue"),
    HTTP_STATUS_101(101, "Switching Protocols"),
    HTTP_STATUS_102(102, "Processing"),
    HTTP_STATUS_103(103, "Early Hints"),


    /**
     * 2xx codes, the only ones for which isStatusSuccessful returns true.
     */
    HTTP_STATUS_200(200, "OK"),
    HTTP_STATUS_201(201, "Created"),
    HTTP_STATUS_202(202, "Accepted"),
    HTTP_STATUS_203(203, "Non-Authoritative Information"),
    HTTP_STATUS_204(204, "No Content"),
    HTTP_STATUS_205(205, "Reset Content"),
    HTTP_STATUS_206(206, "Partial Content"),
    HTTP_STATUS_207(207, "Multi-Status"),
    HTTP_STATUS_208(208, "Already Reported"),
    HTTP_STATUS_226(226, "IM Used"),


    /**
     * 3xx redirection codes; 306 is kept with the text "(Unused)".
     */
    HTTP_STATUS_300(300, "Multiple Choices"),
    HTTP_STATUS_301(301, "Moved Permanently"),
    HTTP_STATUS_302(302, "Found"),
    HTTP_STATUS_303(303, "See Other"),
    HTTP_STATUS_304(304, "Not Modified"),
    HTTP_STATUS_305(305, "Use Proxy"),
    HTTP_STATUS_306(306, "(Unused)"),
    HTTP_STATUS_307(307, "Temporary Redirect"),
    HTTP_STATUS_308(308, "Permanent Redirect"),


    /**
     * 4xx client error codes; 427 and 430 are listed with the text "Unassigned".
     */
    HTTP_STATUS_400(400, "Bad Request"),
    HTTP_STATUS_401(401, "Unauthorized"),
    HTTP_STATUS_402(402, "Payment Required"),
    HTTP_STATUS_403(403, "Forbidden"),
    HTTP_STATUS_404(404, "Not Found"),
    HTTP_STATUS_405(405, "Method Not Allowed"),
    HTTP_STATUS_406(406, "Not Acceptable"),
    HTTP_STATUS_407(407, "Proxy Authentication Required"),
    HTTP_STATUS_408(408, "Request Timeout"),
    HTTP_STATUS_409(409, "Conflict"),
    HTTP_STATUS_410(410, "Gone"),
    HTTP_STATUS_411(411, "Length Required"),
    HTTP_STATUS_412(412, "Precondition Failed"),
    HTTP_STATUS_413(413, "Payload Too Large"),
    HTTP_STATUS_414(414, "URI Too Long"),
    HTTP_STATUS_415(415, "Unsupported Media Type"),
    HTTP_STATUS_416(416, "Range Not Satisfiable"),
    HTTP_STATUS_417(417, "Expectation Failed"),
    HTTP_STATUS_421(421, "Misdirected Request"),
    HTTP_STATUS_422(422, "Unprocessable Entity"),
    HTTP_STATUS_423(423, "Locked"),
    HTTP_STATUS_424(424, "Failed Dependency"),
    HTTP_STATUS_425(425, "Too Early"),
    HTTP_STATUS_426(426, "Upgrade Required"),
    HTTP_STATUS_427(427, "Unassigned"),
    HTTP_STATUS_428(428, "Precondition Required"),
    HTTP_STATUS_429(429, "Too Many Requests"),
    HTTP_STATUS_430(430, "Unassigned"),
    HTTP_STATUS_431(431, "Request Header Fields Too Large"),
    HTTP_STATUS_451(451, "Unavailable For Legal Reasons"),


    /**
     * 5xx server error codes; 509 carries the text "Unassigned".
     */
    HTTP_STATUS_500(500, "Internal Server Error"),
    HTTP_STATUS_501(501, "Not Implemented"),
    HTTP_STATUS_502(502, "Bad Gateway"),
    HTTP_STATUS_503(503, "Service Unavailable"),
    HTTP_STATUS_504(504, "Gateway Timeout"),
    HTTP_STATUS_505(505, "HTTP Version Not Supported"),
    HTTP_STATUS_506(506, "Variant Also Negotiates"),
    HTTP_STATUS_507(507, "Insufficient Storage"),
    HTTP_STATUS_508(508, "Loop Detected"),
    HTTP_STATUS_509(509, "Unassigned"),
    HTTP_STATUS_510(510, "Not Extended"),
    HTTP_STATUS_511(511, "Network Authentication Required");


    /**
     * Numeric status code, the same as the digits in the constant's name.
     */
    private final int value;
    private final String description;

    HttpResponseStatus(int value, String description)
    {
        this.value = value;
        this.description = description;
    }

    public int getValue()
    {
        return value;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Bounds are inclusive: 200 and 299 pass, so HTTP_STATUS_226 gives true, while 103 and 300
     * give false.
     */
    public boolean isStatusSuccessful()
    {
        return value <= 299 && value >= 200;
    }
}

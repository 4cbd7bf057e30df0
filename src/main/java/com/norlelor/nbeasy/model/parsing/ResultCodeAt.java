package com.norlelor.nbeasy.model.parsing;

import com.norlelor.nbeasy.model.sending.ResultCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The enum {@code ResultCodeAt} determines the result code of a received
 * message in AT syntax.
 */
public enum ResultCodeAt {

	OK, ERROR;

	/**
	 * The method gets the status code for successful completion from the response.
	 * The return value is {@code UNKNOWN} when it cannot be found.
	 * 
	 * @param response the response value where the status code should be searched
	 * @return the ResultCode (OK, Error, Unknown)
	 */
	public static ResultCode findResultCodeInResponse(String response) {
		// Without MULTILINE, ^ matches only at the start of the whole response, so the code must
		// come first. "+CME ERROR" counts as ERROR.
		String regex = "^(?<OK>OK)|^(?<ERROR>ERROR)|^\\+CME (?<CMEERROR>ERROR)";
		Pattern pattern = Pattern.compile(regex);
		Matcher match = pattern.matcher(response);
		while (match.find()) {
			// The group names equal the enum constant names, so renaming a constant breaks the
			// lookup.
			if (match.group(OK.toString()) != null) {
				return ResultCode.OK;
			} else if (match.group(ERROR.toString()) != null || match.group("CME" + ERROR.toString()) != null) {
				return ResultCode.ERROR;
			}
		}
		return ResultCode.UNKNOWN;
	}
}

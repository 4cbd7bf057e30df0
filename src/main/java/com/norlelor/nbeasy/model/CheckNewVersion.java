/*
 * Asks a remote update service whether a newer build exists for a given version, platform and
 * branding. check makes one blocking GET and keeps the outcome in fields. isNewVersion,
 * getDownloadUrl and getNewVersionNumber only hold its result after check has returned.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.tools.MavenProperties;
import com.norlelor.nbeasy.view.Branding;

import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class CheckNewVersion {

	private String oldVersionNumber;
	private String newVersionNumber;
	private final Branding branding;
	private String downloadUrl;
	private boolean isNewVersion;
	private String oSType;

	public CheckNewVersion(String oldVersionNumber, Branding branding, String oSType) {
		this.oldVersionNumber = oldVersionNumber;
		this.branding = branding;
		this.oSType = oSType;
	}

	/**
	 * A null oSType skips the request. Any status other than 200, or a ProcessingException, sets
	 * isNewVersion false and leaves the URL and version fields as they were.
	 */
	public void check() {
		Client client = ClientBuilder.newClient();

		try {
			if (oSType != null) {
				final String host = MavenProperties.read().getProperty("service");
				WebTarget target = client.target("https://" + host + oldVersionNumber + "?platform=" + oSType +
						"&branding=" + this.branding.getName());

				Invocation.Builder invocationBuilder = target.request(MediaType.APPLICATION_JSON);
				invocationBuilder.header("accept-version", "1");
				Response response = invocationBuilder.get();
				JsonReader jsonReader = Json.createReader(new StringReader(response.readEntity(String.class)));

				// A 200 reply counts as an update offer, and its JSON must carry the string fields
				// downloadUrl and version.
				if (response.getStatus() == 200) {
					JsonObject jsonObject = jsonReader.readObject();
					downloadUrl = jsonObject.getString("downloadUrl");
					newVersionNumber = jsonObject.getString("version");
					isNewVersion = true;
				} else {
					isNewVersion = false;
				}

			} else {
				isNewVersion = false;
			}

		} catch (ProcessingException e) {
			isNewVersion = false;
		} finally {
			// Runs on every path, including after a ProcessingException.
			client.close();
		}
	}

	public boolean isNewVersion() {
		return isNewVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getNewVersionNumber() {
		return newVersionNumber;
	}
}

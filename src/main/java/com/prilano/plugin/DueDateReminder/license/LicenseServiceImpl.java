/*
 * Implements LicenseService. The online or offline choice comes from the
 * atlassian-licensing-enabled parameter in the bundled plugin descriptor, online validity from
 * PluginLicenseManager, and offline codes from an ActiveObjects OfflineLicenseEntity table. Every
 * offline check reloads the first row and parses it again through getOfflineLicFromDB, so
 * hasValidOfflineLicense can parse the same code up to four times. The service-end check compares
 * the license's service end date, as a string, with a release date read from the bundled Maven
 * pom.
 */
package com.prilano.plugin.DueDateReminder.license;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.osgi.factory.OsgiPluginXmlDescriptorParser;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.prilano.common.license.data.LicenseData;
import com.prilano.common.parseAuthCode.manager.AuthorizationCodeParse;
import com.prilano.plugin.DueDateReminder.view.PomParse;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import javax0.license3j.License;

import net.java.ao.DBParam;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

@Named
public class LicenseServiceImpl implements LicenseService {

	private static final Logger log = LoggerFactory.getLogger(LicenseServiceImpl.class);
	private final UserAccessor userAccessor;
	private final PluginLicenseManager pluginLicenseManager;
	private final ActiveObjects ao;
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Inject
	public LicenseServiceImpl(UserAccessor userAccessor, PluginLicenseManager pluginLicenseManager, ActiveObjects ao) {
		this.userAccessor = userAccessor;
		this.pluginLicenseManager = pluginLicenseManager;
		this.ao = ao;
	}

	public boolean isOnlineLicense() {
		// Defaults to online when the descriptor is missing or cannot be parsed. A descriptor
		// without the parameter, however, yields null, and Boolean.valueOf(null) is false, so that
		// case counts as offline.
		String result = "true";
		try {
			InputStream inputStream = this.getClass().getResourceAsStream("/atlassian-plugin.xml");
			if (inputStream != null) {
				OsgiPluginXmlDescriptorParser descriptorParser = new OsgiPluginXmlDescriptorParser(inputStream, new HashSet<>());
				Map<String, String> parameters = descriptorParser.getPluginInformation().getParameters();
				result = parameters.get("atlassian-licensing-enabled");
			} else {
				log.error("isOnlineLicense error: inputStream is null!!!");
			}
		} catch (Exception e) {
			log.error("isOnlineLicense error: ", e);
		}

		return Boolean.valueOf(result);
	}

	public boolean hasValidLicense() {
		if (this.isOnlineLicense()) {
			return this.hasValidOnlineLicense();
		} else {
			return this.hasValidOfflineLicense();
		}
	}

	public boolean hasValidOnlineLicense() {
		if (this.pluginLicenseManager.getLicense().isDefined()) {
			PluginLicense pluginLicense = (PluginLicense) this.pluginLicenseManager.getLicense().get();
			if (pluginLicense.getError().isDefined()) {
				log.error(">>> Found invalid license: " + ((LicenseError) pluginLicense.getError().get()).toString());
				return false;
			} else {
				log.info(">>> Found valid license of type: " + pluginLicense.getLicenseType().name());
				return true;
			}
		} else {
			log.warn(">>> No license was found.");
			return false;
		}
	}

	public boolean hasValidOfflineLicense() {
		// The checks short-circuit in this order; the pom is read only after the product and
		// user-count checks pass.
		return this.isProductValid() && this.isNumOfUsersValid() && this.isServiceEndDateValid() && this.isLicEndDateValid();
	}

	public OfflineLicenseEntity createOrUpdate(String content) {
		// The content is checked and stored exactly as given, with no space-to-plus replacement,
		// so it must already be valid Base64.
		if (AuthorizationCodeParse.parseAuthCode(content) != null) {
			OfflineLicenseEntity[] entities = ao.find(OfflineLicenseEntity.class);
			// When rows exist, only entities[0] is overwritten, so normally a single code is kept.
			if (entities.length <= 0) {
				OfflineLicenseEntity entity = ao.create(OfflineLicenseEntity.class, new DBParam[0]);
				entity.setContent(content);
				entity.save();
				return entity;
			} else {
				entities[0].setContent(content);
				entities[0].save();
				return entities[0];
			}
		} else {
			return null;
		}
	}

	public boolean isProductValid() {
		LicenseData licenseData = this.getOfflineLicFromDB();
		if (licenseData != null) {
			String productName = licenseData.getProductName();
			// Accepts either the product display name or the plugin key, unlike
			// LicenseManager.isProductValid, which accepts only the key.
			return "Handy Date Reminder for Confluence".equals(productName) || "com.prilano.plugin.DueDateReminder".equals(productName);
		} else {
			return false;
		}
	}

	public boolean isNumOfUsersValid() {
		LicenseData licenseData = this.getOfflineLicFromDB();
		if (licenseData != null) {
			Integer userLimit = licenseData.getUserLimit();
			int confluenceTotalUserCount = this.userAccessor.countLicenseConsumingUsers();
			// -1 means no limit; otherwise the count of license-consuming users must not exceed
			// the limit.
			return userLimit == -1 || confluenceTotalUserCount <= userLimit;
		} else {
			return false;
		}
	}

	public boolean isLicEndDateValid() {
		LicenseData licenseData = this.getOfflineLicFromDB();
		if (licenseData != null) {
			try {
				Date licEndDate = this.sdf.parse(licenseData.getExpiry());
				Date today = new Date();
				// The expiry parses to local midnight, so a license expiring today already fails
				// once the day has begun.
				return licEndDate.compareTo(today) >= 0;
			} catch (ParseException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean isServiceEndDateValid() {
		LicenseData licenseData = this.getOfflineLicFromDB();
		if (licenseData != null) {
			try {
				String releaseDate = this.readReleaseDateFromPom();
				// The string comparison orders correctly only when both dates are zero-padded and
				// dash-separated. Any exception, such as a missing service end date or a pom
				// without a distribution element, gives false.
				return licenseData.getServiceEndTime().compareTo(releaseDate) >= 0;
			} catch (Exception e) {
				log.error("context", e);
				return false;
			}
		} else {
			return false;
		}
	}

	public LicenseData getOfflineLicFromDB() {

		OfflineLicenseEntity[] entities = ao.find(OfflineLicenseEntity.class);
		if (entities.length > 0) {
			// Only the first row is read. A stored code that fails to verify passes a null License
			// on to getDataFromLicense.
			License license = AuthorizationCodeParse.parseAuthCode(entities[0].getContent());
			return LicenseData.getDataFromLicense(license);
		} else {
			return null;
		}
	}

	private String readReleaseDateFromPom() {
		// This is the fallback when the pom is missing, unreadable or lacks licenses/license. It
		// is the epoch date in slash form, which the replace below turns into dash form.
		String releaseDate = "1970/01/01";
		InputStream is = PomParse.class.getResourceAsStream("/META-INF/maven/com.prilano.plugin/DueDateReminder/pom.xml");
		if (is != null) {
			SAXReader reader = new SAXReader();

			try {
				// refuse DOCTYPE declarations so no external entities are resolved
				reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document document = reader.read(is);
				if (document.getRootElement() != null && document.getRootElement().element("licenses") != null && document.getRootElement().element("licenses").element("license") != null) {
					// The first license's distribution element holds the release date. If that
					// element is absent, element returns null and getText throws
					// NullPointerException. That exception is not caught here and reaches the
					// catch in isServiceEndDateValid.
					releaseDate = document.getRootElement().element("licenses").element("license").element("distribution").getText();
				}
			} catch (DocumentException | SAXException e) {
				log.warn("readReleaseDateFromPom Error：" + e.getMessage());
			}
		}

		// Slashes become dashes so the release date compares as a string against dash-form service
		// end dates.
		return releaseDate.replaceAll("/", "-");
	}
}

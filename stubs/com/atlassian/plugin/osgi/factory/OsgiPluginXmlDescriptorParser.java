package com.atlassian.plugin.osgi.factory;

import com.atlassian.plugin.PluginInformation;

import java.io.InputStream;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for the host's plug-in descriptor parser: reads the plugin-info params of
 * atlassian-plugin.xml.
 */
public class OsgiPluginXmlDescriptorParser {

    private final Document document;

    public OsgiPluginXmlDescriptorParser(InputStream source, Set<String> applicationKeys) throws DocumentException {
        this.document = new SAXReader().read(source);
    }

    /**
     * Reads only plugin-info params; the host's parser also reads version, vendor and other
     * plugin-info fields.
     */
    public PluginInformation getPluginInformation() {
        PluginInformation information = new PluginInformation();
        Element pluginInfo = document.getRootElement().element("plugin-info");
        if (pluginInfo != null) {
            for (Element param : pluginInfo.elements("param")) {
                information.getParameters().put(param.attributeValue("name"), param.getTextTrim());
            }
        }
        return information;
    }
}

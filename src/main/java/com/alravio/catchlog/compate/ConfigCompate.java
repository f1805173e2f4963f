/*
 * Exposes audio rule items from the rules configuration, which is fetched from XmlConfigMgr under
 * "rules_config_xml" when the object is constructed; getAudioList simply delegates to it.
 */
package com.alravio.catchlog.compate;

import com.alravio.catchlog.manager.XmlConfigMgr;
import com.alravio.catchlog.xmlconfig.RulesConfig;
import com.alravio.catchlog.xmlconfig.model.AudioRuleItem;

import java.util.List;

public class ConfigCompate extends CompateType {

    private RulesConfig mRuleConfig = (RulesConfig) XmlConfigMgr.getConfig("rules_config_xml");

    @Override
    public String description() {
        return ConfigCompate.class.getName();
    }

    public List<AudioRuleItem> getAudioList() {
        return mRuleConfig.getAudioList();
    }
}

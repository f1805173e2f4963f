package com.alravio.catchlog.xmlconfig;

import com.alravio.catchlog.xmlconfig.model.AudioRuleItem;
import com.alravio.catchlog.xmlconfig.parse.AudioParse;

import java.util.List;

/**
 * The product rules (assets/rules_config.xml). It is read on first use, not when CompateMgr
 * builds its Compate.
 */
public class RulesConfig extends AbXmlConfig {
    private List<AudioRuleItem> mAudioList;

    @SuppressWarnings("unchecked")
    public List<AudioRuleItem> getAudioList() {
        if (mAudioList == null) {
            mAudioList = parseAsset("rules_config.xml", new AudioParse());
        }
        return mAudioList;
    }
}

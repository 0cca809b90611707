/*
 * Renders a Locale as its id, its abbreviation and its general and local names. Each value is
 * copied from its getter under a fixed key, with no conversion.
 */
package com.zendavia.render.json.renderers;

import com.zendavia.persistence.entities.Locale;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;

import java.util.HashMap;
import java.util.Map;

@TargetEntity(entity = Locale.class)
public class LocaleRenderer extends JSONRenderer<Locale> {

    @Override
    public Map<String, Object> renderMap(Locale object) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("id", object.getId());
        result.put("abbr", object.getAbbr());
        result.put("generalName", object.getGeneralName());
        result.put("localName", object.getLocalName());
        return result;
    }
}

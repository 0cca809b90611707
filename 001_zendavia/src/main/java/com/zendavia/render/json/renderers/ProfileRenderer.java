/*
 * Renders a Profile only together with a Form. The single-argument renderMap returns null, so
 * callers use the two-argument forms, and render serialises the combined map through renderValue.
 */
package com.zendavia.render.json.renderers;

import com.zendavia.persistence.entities.groups.Form;
import com.zendavia.persistence.entities.groups.forms.FormField;
import com.zendavia.persistence.entities.users.Profile;
import com.zendavia.persistence.entities.users.Property;
import com.zendavia.render.RendererException;
import com.zendavia.render.RenderersFactory;
import com.zendavia.render.TargetEntity;
import com.zendavia.render.json.JSONRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@TargetEntity(entity = Profile.class)
public class ProfileRenderer extends JSONRenderer<Profile> {

    private static Logger log = Logger.getLogger(ProfileRenderer.class);

    @Override
    public Map<String, Object> renderMap(Profile object) {
        return null;
    }

    public String render(Profile profile, Form form) throws RendererException {
        return renderValue(renderMap(profile, form));
    }

    public Map<String, Object> renderMap(Profile profile, Form form) throws RendererException {
        try {
            // The form's own map, produced by the factory's FormRenderer, supplies the base
            // entries; only "fields" is replaced below.
            Map<String, Object> result = RenderersFactory.getDefault().getRenderer(FormRenderer.class).renderMap(form);
            List<Integer> fields = new ArrayList<Integer>();
            // Ids from the profile's properties for this form come first, followed by every form
            // field id. Nothing removes duplicates, so an id present in both lists appears twice.
            for (Property property : profile.filterBy(form)) {
                fields.add(property.getField().getId());
            }
            for (FormField field : form.getFields())     {
                fields.add(field.getField().getField().getId());
            }
            result.put("fields", fields);
            return result;
        } catch (Throwable e) {
            // Any failure, including a RendererException from the form renderer, becomes a new
            // RendererException with no message and no cause.
            throw new RendererException();
        }
    }
}

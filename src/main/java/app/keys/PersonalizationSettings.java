/*
 * Personalization event with no extra data; it passes null to the base event.
 */
package app.keys;

import app.keys.Event.EventType;

public class PersonalizationSettings extends BaseEvent {

	public PersonalizationSettings() {
		super(EventType.PERSONALIZATION, null);
	}
}

package com.dalvadex.shangm.model.group.setting;

import com.dalvadex.shangm.model.EntityData;

/**
 * Declared by the name-editing screens, which keep no data in it.
 */
public class ComTravelLetter extends EntityData {
	private static final long serialVersionUID = 1L;
}

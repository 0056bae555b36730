/*
 * Callback that passes one selected Skill object to its implementer.
 */
package com.solnorex.app.callback;

import com.solnorex.app.data.Skill;

public interface SelectSkillCallBack {
	public void SelectSkill(Skill skill);
}

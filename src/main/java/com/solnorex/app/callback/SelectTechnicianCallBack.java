/*
 * Callback that passes one selected Technician object to its implementer.
 */
package com.solnorex.app.callback;

import com.solnorex.app.data.Technician;

public interface SelectTechnicianCallBack {
	public void selectTechnician (Technician tenchnician);
}

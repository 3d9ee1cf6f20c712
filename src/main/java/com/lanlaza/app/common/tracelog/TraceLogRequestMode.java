/*
 * Selects which listener callback TraceLogRequestTask invokes after a successful request.
 */
package com.lanlaza.app.common.tracelog;

enum TraceLogRequestMode {

	REGISTER_APP, UPDATE_APP
}

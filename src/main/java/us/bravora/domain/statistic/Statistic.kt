/*
 * Defines a named count record whose creation time, which defaults to the current time string,
 * becomes its BaseSolrato timestamp.
 */
package us.bravora.domain.statistic

import app.util2.DateFormatter

import us.bravora.domain.BaseSolrato

class Statistic(val count: Int = 0, val name: String = "", val created: String = DateFormatter.getCurrentTimeString()) : BaseSolrato(timestamp = created)

/*
 * Empty class that @Keep protects from removal or renaming during code shrinking.
 */
package com.eldevan.brandmarket.dao

import androidx.annotation.Keep

@Keep
class BaseModel

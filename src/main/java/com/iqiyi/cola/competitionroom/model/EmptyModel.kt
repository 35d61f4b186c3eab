/*
 * Declares no fields or methods, so every instance carries no data.
 */
package com.iqiyi.cola.competitionroom.model

class EmptyModel {
}

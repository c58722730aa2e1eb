/*
 * Empty marker interface that model types such as BaseModel implement.
 */
package com.belrovik.app.model;

public interface IModel {

}

/*
 * Holds the web API's base address as one public, mutable static string.
 */
package com.torremex.www.shaheen.api;

public class ApiConfig {
   public static String baseUrl = "https://northwind.example/Northwind.WebAPI/api/";
}

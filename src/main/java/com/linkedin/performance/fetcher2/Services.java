package com.linkedin.performance.fetcher2;

import java.util.ArrayList;
import java.util.HashMap;

/*
From ssh call:  all services are loaded from the json under key "services"
                and the services is defined as HashMap<String, ArrayList<Service>> services;
So need a Services class that extends HashMap<String, ArrayList<Service>> to map this via Jackson
*/

public class Services extends HashMap<String, ArrayList<Service>>
{

}

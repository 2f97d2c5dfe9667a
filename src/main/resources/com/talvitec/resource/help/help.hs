<?xml version="1.0"?>
<helpset version="2.0">
<title>TALVITEC Help</title>
<maps><homeID>top</homeID><mapref location="map.jhm"/></maps>
<view><name>TOC</name><label>Contents</label><type>javax.help.TOCView</type><data>toc.xml</data></view>
</helpset>

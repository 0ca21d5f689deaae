-- Schema of the shop's web service stand-in (stubserver.WiMartServer), created in an H2 in-memory
-- database at start; seed.sql fills it.

CREATE TABLE category (
    id INT PRIMARY KEY,
    parent_id INT NOT NULL,            -- 0 for the root categories
    category_name VARCHAR(50) NOT NULL,
    logo_path VARCHAR(100),            -- file under Upload/Img/
    sort INT NOT NULL,
    hot INT DEFAULT 0 NOT NULL,        -- 1: listed by GetProductCategoriesForHOT
    add_date_time TIMESTAMP(0) NOT NULL
);

CREATE TABLE brand (
    id INT PRIMARY KEY,
    brand_name VARCHAR(50) NOT NULL,
    logo_path VARCHAR(100),            -- file under Upload/Img/
    add_date_time TIMESTAMP(0) NOT NULL
);

CREATE TABLE goods (
    id INT PRIMARY KEY,
    category_id INT NOT NULL REFERENCES category(id),
    brand_id INT REFERENCES brand(id),
    product_name VARCHAR(100) NOT NULL,
    cover VARCHAR(100),                -- file under Attachments/
    market_price DECIMAL(10, 2) NOT NULL,
    sell_price DECIMAL(10, 2) NOT NULL,
    stock INT NOT NULL,
    sales INT DEFAULT 0 NOT NULL,
    bar_code VARCHAR(13),
    description VARCHAR(4000),         -- HTML
    add_date_time TIMESTAMP(0) NOT NULL
);

CREATE TABLE goods_image (
    id INT PRIMARY KEY,
    product_id INT NOT NULL REFERENCES goods(id),
    file_name VARCHAR(100) NOT NULL,   -- file under Attachments/
    sort INT NOT NULL,
    add_date_time TIMESTAMP(0) NOT NULL
);

-- exe_sql is a where-clause over goods that the app hands back to GetGoodsForSql and
-- GetGoodBrandForSql.
CREATE TABLE advert (
    id INT PRIMARY KEY,
    ad_type INT NOT NULL,              -- 6: the brand page's advert
    title VARCHAR(50) NOT NULL,
    image_url VARCHAR(100) NOT NULL,   -- file under Admin/WiMartServer/Images/AdImg/
    remark VARCHAR(200),
    exe_sql VARCHAR(1000) NOT NULL
);

-- Provinces (parent 0), their cities and the cities' counties.
CREATE TABLE area (
    id INT PRIMARY KEY,
    parent_id INT NOT NULL,
    area_name VARCHAR(50) NOT NULL
);

-- "province city county" for a county, "province city city" for a city without counties (the
-- app then uses the city as the county).
CREATE VIEW area_text AS
SELECT a.id, CASE WHEN p.parent_id = 0 THEN p.area_name || ' ' || a.area_name || ' ' || a.area_name
                  ELSE g.area_name || ' ' || p.area_name || ' ' || a.area_name END AS area
FROM area a JOIN area p ON p.id = a.parent_id LEFT JOIN area g ON g.id = p.parent_id;

CREATE TABLE software (
    id INT PRIMARY KEY,
    soft_name VARCHAR(50) NOT NULL,
    version_code VARCHAR(10) NOT NULL,
    soft_link VARCHAR(100) NOT NULL,   -- file under Upload/APP/
    file_size VARCHAR(20),
    remark VARCHAR(200),
    add_time TIMESTAMP(0) NOT NULL,
    update_time TIMESTAMP(0) NOT NULL
);

CREATE TABLE member (
    id INT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(50) NOT NULL UNIQUE,
    password VARCHAR(64) NOT NULL,     -- the MD5 hex the app sends
    real_name VARCHAR(50),
    gender VARCHAR(10),
    age VARCHAR(10),
    avatar VARCHAR(100),
    add_date_time TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0) NOT NULL
);

-- The codes GetCode made, by the session cookie it set.
CREATE TABLE sms_code (
    session_id VARCHAR(40) PRIMARY KEY,
    tel VARCHAR(20) NOT NULL,
    code VARCHAR(6) NOT NULL,
    add_date_time TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0) NOT NULL
);

CREATE TABLE collection (
    id INT AUTO_INCREMENT PRIMARY KEY,
    member_id INT NOT NULL REFERENCES member(id),
    product_id INT NOT NULL REFERENCES goods(id),
    add_date_time TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0) NOT NULL,
    UNIQUE (member_id, product_id)
);

CREATE TABLE order_address (
    id INT AUTO_INCREMENT PRIMARY KEY,
    member_id INT NOT NULL REFERENCES member(id),
    dis_id INT NOT NULL REFERENCES area(id),
    consignee VARCHAR(50) NOT NULL,
    consignee_address VARCHAR(200) NOT NULL,
    consignee_phone VARCHAR(20) NOT NULL
);

CREATE TABLE orders (
    id INT AUTO_INCREMENT PRIMARY KEY,
    member_id INT NOT NULL REFERENCES member(id),
    total_price DECIMAL(10, 2) NOT NULL,
    freight DECIMAL(10, 2) NOT NULL,
    total_quantity INT NOT NULL,
    remark VARCHAR(200),
    dis_id INT NOT NULL REFERENCES area(id),
    consignee VARCHAR(50) NOT NULL,
    consignee_phone VARCHAR(20) NOT NULL,
    address VARCHAR(200) NOT NULL,
    order_state_name VARCHAR(20) DEFAULT '订单受理' NOT NULL,
    pay_type_name VARCHAR(20) DEFAULT '货到付款' NOT NULL,
    distribution VARCHAR(20) DEFAULT '送货上门' NOT NULL,
    add_date_time TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0) NOT NULL
);

CREATE TABLE order_details (
    id INT AUTO_INCREMENT PRIMARY KEY,
    order_id INT NOT NULL REFERENCES orders(id),
    product_id INT NOT NULL REFERENCES goods(id),
    quantity INT NOT NULL,
    sell_price DECIMAL(10, 2) NOT NULL
);

CREATE TABLE feedback (
    id INT AUTO_INCREMENT PRIMARY KEY,
    member_id INT NOT NULL REFERENCES member(id),
    content VARCHAR(2000) NOT NULL,
    add_date_time TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0) NOT NULL
);
